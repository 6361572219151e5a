package com.gartavio.sorcery3;

import com.gartavio.common.GartavioApplication;

/**
 * Supplies this game's icon, small icon and logo resource ids to the shared GartavioApplication code.
 */
public class Sorcery3 extends GartavioApplication {

    @Override public int icon()      { return R.drawable.icon; }
    @Override public int iconSmall() { return R.drawable.icon_small; }
    @Override public int logo()      { return R.drawable.logo; }
    @Override public String getPublicKey() { return "YOUR_PLAY_LICENSING_PUBLIC_KEY"; }
}
