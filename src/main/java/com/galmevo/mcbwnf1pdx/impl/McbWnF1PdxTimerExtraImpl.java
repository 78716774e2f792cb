package com.galmevo.mcbwnf1pdx.impl;

import com.galmevo.timer.impl.OnOffTimerExtraImpl;

/**
 * Edit-page row of an F1 breaker timer. Its timers are plain on/off timers (ClibOnoffTimer), so
 * the row is the common on/off one.
 */
public class McbWnF1PdxTimerExtraImpl extends OnOffTimerExtraImpl {
}
