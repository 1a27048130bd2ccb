package jp.melvoza.amebasp.core.platform.blog;

/**
 * ブログAPIのREST用定数クラスです。
 */
public interface BlogConst {

    // ============================================================
    // 定数
    // ============================================================

    /** エントリの公開設定：非公開 */
    public final static String PUBLISH_FLG_DRAFT = "1";

    /** エントリの公開設定：アメンバー公開 */
    public final static String PUBLISH_FLG_AMEMBER = "2";

    /** エントリの公開設定：公開 */
    public final static String PUBLISH_FLG_PUBLIC = "0";


}
