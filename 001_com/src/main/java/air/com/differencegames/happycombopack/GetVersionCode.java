package air.com.differencegames.happycombopack;

public class GetVersionCode {
    /**
     * Prints the application version code to the console.
     */

	public static void main(String[] args) {
        // The version is a fixed literal and is never read from the package at run time.
        System.out.println("1.0.28");
    }
}
