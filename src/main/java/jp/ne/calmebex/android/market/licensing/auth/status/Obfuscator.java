package jp.ne.calmebex.android.market.licensing.auth.status;

import jp.ne.calmebex.android.market.licensing.auth.handler.ObfuscationException;

/**
 * An interface for Obfuscators used to obfuscate saved preferences.
 */
public interface Obfuscator {
    /**
     * Obfuscates a string that is to be saved in the preferences
     * for this application.
     *
     * Should never return null.
     */
    String obfuscate(String original);

    /**
     * Undoes any obfuscation done in the obfuscate() method. If the specified
     * original string does not appear to be obfuscated, the original string
     * should be returned. This allows upgrades between non-obfuscated and
     * obfuscated versions.
     *
     * If the specified string cannot be unobfuscated, throws an
     * ObfuscationException.
     *
     * Should never return null.
     */
    String unobfuscate(String obfuscated) throws ObfuscationException;
}
