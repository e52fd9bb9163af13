package com.sydetro.photoeditor.enums;

////////////////////////////////////////////////////////////////////////////////
/// Enum of possible ERetouchMode modes (modes of retouch by tap)

public class ERetouchMode {
	/**
	 * Codes run from zero to three; existing values must stay stable.
	 */
	public final static int KDisabledAutoRetouch = 0;	// not uses any auto retouch
    public final static int KSingleTapRetouch = 1;		// one tap -> one screen brush
    public final static int KAutoRetouch = 2;			// moving finger -> auto brush
    public final static int KWireRetouchByTap = 3;		// tap a first point + tap a second point
}
