/* Stand-in for the game's native library RMS, which U8Application loads with
 * System.loadLibrary("RMS"): the Java code calls nothing in it, so it is empty. */
