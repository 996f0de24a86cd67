package com.garmeza.callbacks.model;

/**
 * Callback used to handle the acknowledgment of an achievement.
 */
public interface IAchievementReached
{
	/**
	 * Reached through AchievementReachedHandler.onSuccess once the achievement is confirmed.
	 */
	public void onGarmezaSuccess();

	public void onGarmezaFailed();

	public void onGarmezaBarClosed();

	public void onGarmezaBarExpanded();
}
