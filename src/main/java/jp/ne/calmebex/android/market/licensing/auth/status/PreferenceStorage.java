package jp.ne.calmebex.android.market.licensing.auth.status;

import android.content.Context;
import android.content.SharedPreferences;

import jp.ne.calmebex.android.market.licensing.auth.handler.ObfuscationException;
import jp.ne.calmebex.android.market.licensing.util.LogUtil;

/**
 * ライセンス状態を難読化してアプリ専用のプリファレンスに保存する
 */
public class PreferenceStorage {

	private static final String TAG = PreferenceStorage.class.getSimpleName();

	/** 保存先のプリファレンス名 */
	static final String PREFS_NAME = "jp.ne.calmebex.android.market.licensing.status";

	private final SharedPreferences preferences;
	private final Obfuscator obfuscator;
	/**
	 * Null when no writes are pending; commit resets it, so the next put starts a new batch.
	 */
	private SharedPreferences.Editor editor;

	public PreferenceStorage(Context context, Obfuscator obfuscator) {
		this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.obfuscator = obfuscator;
	}

	public void putString(String key, String value) {
		if (editor == null) {
			editor = preferences.edit();
		}
		editor.putString(key, obfuscator.obfuscate(value));
	}

	/**
	 * 値を取得する（未保存または元に戻せない値はデフォルト値）
	 */
	public String getString(String key, String defValue) {
		// A null default here separates an absent key from a stored value.
		String value = preferences.getString(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return obfuscator.unobfuscate(value);
		} catch (ObfuscationException e) {
			LogUtil.warn(TAG, "Validation error while reading preference: " + key);
			return defValue;
		}
	}

	public void commit() {
		if (editor != null) {
			// commit() writes synchronously on the calling thread.
			editor.commit();
			editor = null;
		}
	}
}
