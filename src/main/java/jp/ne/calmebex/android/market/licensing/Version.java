/*
 * Exposes the library's fixed version string, which both check activities log when they are
 * created.
 */
package jp.ne.calmebex.android.market.licensing;

/*
 * ライセンスAPI用 バージョン定義
 *
 */
public class Version {
    private static final String VERSION = "1.1.0.build.22";

    public Version() {
    }

    public static final String getVersion() {
        return VERSION;
    }
}
