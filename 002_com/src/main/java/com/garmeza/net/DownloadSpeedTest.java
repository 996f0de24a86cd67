/*
 * Estimates download throughput for a URL in two passes over HttpURLConnection: a HEAD request
 * reads the content-length header for logging, then a timed GET reads the whole body and divides
 * its byte count by the elapsed seconds. Any URL or I/O failure in either pass is logged and
 * yields -1.0f, so callers can treat a negative result as no measurement. Each pass opens its own
 * connection and disconnects it in its own finally block before the next step runs. Debug output
 * goes through a helper that formats only when the global debug level is above zero.
 */
package com.garmeza.net;

import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DownloadSpeedTest
{
    private static String TAG = DownloadSpeedTest.class.getName();

    
    /**
     * Measure the time taken to download a file
     * @param mediaUrl the URL to download
     * @return the download rate in kB per second
     */
    public static float testDownloadSpeed(final String mediaUrl)
    {
        DebugLog("DownloadSpeedTest: testDownloadSpeed: %s", mediaUrl);

        int contentLength = -1;
        // Both values stay -1 unless a step succeeds, so -1.0f doubles as the failure result.
        float downloadSpeedKbPerSec = -1.0f;  //kB/sec

        HttpURLConnection urlConnection = null;
        try
        {
            // strategy
            // 1) HEAD to get content-Length
            // 2) GET to perform speed test
            
            //////////////////////////////////////////////////////////////////
            //FIRST: Make HTTP HEAD request to get file header info
            //////////////////////////////////////////////////////////////////
            URL url = new URL(mediaUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("HEAD");
            
            // Calling getHeaderFields is what sends the HEAD request; the body stream closed below
            // is never read.
            Map< String, List< String >> headerFields = urlConnection.getHeaderFields();
            if( headerFields == null )
            {
                Logs.e(TAG, "DownloadSpeedTest: ERROR headerFields is invalid for url: "+mediaUrl);
                return -1.0f;
            }
            
            List<String> contentLengthList = headerFields.get("content-Length");
            if (contentLengthList != null && !contentLengthList.isEmpty())
            {
                String contentLengthStr = contentLengthList.get(0);
                if( contentLengthStr == null )
                {
                    Logs.e(TAG, "DownloadSpeedTest: ERROR content-Length is invalid!");
                    return -1.0f;
                }
                
                contentLength = Integer.parseInt(contentLengthStr);
                DebugLog("DownloadSpeedTest: header: content-Length: %d", contentLength);
            }
            urlConnection.getInputStream().close();
            DebugLog("DownloadSpeedTest: closed inputstream");
        }
        catch (MalformedURLException e)
        {
            Logs.e(TAG, "DownloadSpeedTest: ERROR "+e.getMessage() );
            e.printStackTrace();
            return -1.0f;
        }
        catch (IOException e)
        {
            Logs.e(TAG, "DownloadSpeedTest: ERROR "+e.getMessage() );
            e.printStackTrace();
            return -1.0f;
        }
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        //////////////////////////////////////////////////////////////////
        //SECOND: Run Speed Test
        //////////////////////////////////////////////////////////////////
        long startTime = System.currentTimeMillis();
        try
        {
            URL url = new URL(mediaUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            // Ten-second limits on connecting and on each read keep a stalled server from blocking
            // the test; a timeout surfaces as an IOException and the method returns -1.0f.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            
            InputStream is = urlConnection.getInputStream();

            StringBuffer sb = new StringBuffer();
            int ch;
            // Each read returns one byte in the range 0 to 255 and appends it as one char, so
            // sb.length() equals the number of bytes received.
            while ((ch = is.read()) != -1)
            {
                sb.append((char) ch);
            }

            if (is != null)
                is.close();
            
            long endTime = System.currentTimeMillis();
            long elapsedTimeMSec = endTime - startTime;
            float elapsedTimeSec = elapsedTimeMSec / 1000.0f;
            
            // The bytes read, which a response without a content-length header still has.
            float downloadSpeedBytesPerSec  = sb.length() / elapsedTimeSec;
            // Example: 500,000 bytes read in 2,000 ms gives 2.0 s, then 250,000 bytes per second,
            // then 250.0 kB per second, counting 1000 bytes per kB.
            downloadSpeedKbPerSec = downloadSpeedBytesPerSec / 1000.0f;
            DebugLog("DownloadSpeedTest: time for url load: %.2f sec at %.2f kb/sec"
                    ,elapsedTimeSec
                    , downloadSpeedKbPerSec);
        }
        catch (MalformedURLException e)
        {
            Logs.e(TAG, "DownloadSpeedTest: ERROR "+e.getMessage() );
            e.printStackTrace();
            return -1.0f;
        }
        catch (IOException e)
        {
            Logs.e(TAG, "DownloadSpeedTest: ERROR "+e.getMessage() );
            e.printStackTrace();
            return -1.0f;
        }
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        return downloadSpeedKbPerSec;
    }
    
    private static void DebugLog(String msg, Object...args)
    {
        // String.format runs only when debug logging is enabled, so the formatting cost is skipped
        // otherwise.
        if (GarmezaGlobals.debugLevel > 0)
            Logs.v(TAG, String.format(msg, args));
    }
}
