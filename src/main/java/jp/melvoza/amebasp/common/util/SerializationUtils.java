/*
 * Provides deep copying and byte conversion through Java serialization. The byte-array overloads
 * wrap the data in byte-array streams and delegate to the stream overloads, and clone chains
 * serialize and deserialize. The stream overloads wrap the given stream in a buffer when needed,
 * close it when done and ignore close errors. A null object or null byte array maps straight to
 * null.
 */
package jp.melvoza.amebasp.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * <p><code>Serializable</code> オブジェクトを扱うためのユーティリティメソッドを提供するクラス
 *
 */
public class SerializationUtils {
    
    /**
     * <code>SerializationUtils</code> のインスタンスは提供されません。
     */
    private SerializationUtils() {
        super();
    }
    
    // Clone
    //-----------------------------------------------------------------------
    /**
     * <p>オブジェクトのディープコピーを作成します。</p>
     *
     * <p>オブジェクトはバイト配列にシリアライズされ、その後、完全に独立した基になるオブジェクトの複製をデシリアライズします。</p>
     *
     * @param <T>  コピーするオブジェクトの型
     * @param object  クローンするオブジェクト、<code>null</code> にすることができます
     * @return コピーされたオブジェクト、引数が<code>null</code> の場合、<code>null</code>
     * @throws IOException ディープコピーを実行すると、スローされる例外します。
     * @throws ClassNotFoundException ディープコピーを実行すると、スローされる例外します。
     */
    @SuppressWarnings("unchecked") // 警告を抑制します。
    public static <T extends Serializable> T clone(final T object) throws IOException, ClassNotFoundException {
        // The round trip through bytes means every object reachable from object must be
        // serializable, or an IOException is thrown; a null argument passes through both steps and
        // returns null.
        return (T) deserialize(serialize(object));
    }

    // Serialize
    //-----------------------------------------------------------------------
    /**
     * <p>指定された <code>Serializable</code> オブジェクトを、提供された <code>OutputStream</code> にシリアライズします。</p>
     *
     * <p><code>OutputStream</code> はオブジェクト境界の <code>ObjectOutputStream</code> に渡されたということに注意してください、
     * プリミティブのタイプや <code>ObjectOutputStream</code> に製本された他のタイプに、 「バッファアウト」対象となり、それ自体が
     * <code>OutputStream</code> の <code>close()</code> がコールされるまで<code>flushed()</code> 
     * されないオブジェクトの原因となります。</p>
     *
     * @param obj  <code>Serializable</code>を実装するオブジェクト、<code>null</code>にすることができます
     * @param outputStream  書き込み先の <code>OutputStream</code>
     * @throws IOException ストリームを書き込むことができない場合に例外がスローされます。
     */
    public static void serialize(final Serializable obj, final OutputStream outputStream) throws IOException {
        ObjectOutputStream out = null;
        try {
            // バッファアウトを確保するために、バッファリングストリームにラップ
            if ((outputStream instanceof BufferedOutputStream) == false) {
                out = new ObjectOutputStream(new BufferedOutputStream(outputStream));
            } else {
                out = new ObjectOutputStream(outputStream);
            }
            out.writeObject(obj);
            
        } finally {
            try {
                // Closing flushes the buffer and also closes the caller's stream, so outputStream
                // can't be used afterwards; close errors are ignored, but a writeObject failure
                // still propagates.
                if(out != null) out.close();
            } catch (final IOException ex) {
                // 何もしない。（closeの例外は無視する
            }
        }
    }
    
    /**
     * <p>指定された <code>Serializable</code> オブジェクトを、バイト配列にシリアライズします。</p>
     *
     * <p>内部的には、このメソッドは <code>serialize(Serializable, OutputStream)</code> を使用し、その後
     * この操作によって、 <code>ByteArrayOutputStream</code> 内に書き込まれたバイトのフォーマットをシリアライズする。
     * <code>ByteArrayOutputStream</code> の <code>close</code> メソッドは、 <code>close()</code> はそれ自体を呼び出すことはなく、
     * ほぼ <code>serialize()</code> の操作からバイト配列内の <code>flushed</code> をコールします。</p>
     *
     * @param obj  <code>Serializable</code>を実装するオブジェクト、<code>null</code>にすることができます。
     * @return シリアライズされたオブジェクトを含むバイト配列、引数が<code>null</code>の場合、<code>null</code>
     * @throws IOException ストリームを書き込むことができない場合に例外がスローされます。
     */
    public static byte[] serialize(final Serializable obj) throws IOException {
        if (obj == null) {
            return null;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        serialize(obj, baos);
        // toByteArray must come after serialize returns, because only the close inside it flushes
        // the buffered bytes into baos.
        return baos.toByteArray();
    }

    // Deserialize
    //-----------------------------------------------------------------------
    /**
     * <p><code>InputStream</code> から <code>Object</code> をデシリアライズします。</p>
     *
     * <p>これは <code>Serializable</code> インターフェースを実装している特定のオブジェクト（<code>Objects</code>）に使用されます。</p>
     *
     * <p><code>InputStream</code> はオブジェクト境界の<code>ObjectInputStream</code> に渡されることに注意してください、
     * これはプリミティブのタイプや <code>ObjectInputStream</code> に製本された他のタイプの「先読み」バッファオペレーションのできないオブジェクトの原因となります。
     * 自身が <code>InputStream</code> の <code>close()</code>  が呼び出されるまで<code>flushed</code>  されないこともあります</p>
     *
     * @param inputStream  デシリアライズされたオブジェクトが含まれます両立するオプジェクトのストリーム
     * @return デシリアライズされたオブジェクト
     * @throws IOException ストリームを解析できない場合は例外
     * @throws ClassNotFoundException ストリーム内の列挙へ定義できない場合に例外
     */
    public static Object deserialize(final InputStream inputStream) throws IOException, ClassNotFoundException {
        ObjectInputStream in = null;
        try {
            // バッファアウトを確保するために、バッファリングストリームにラップ
            if ((inputStream instanceof BufferedInputStream) == false) {
                in = new ObjectInputStream(new BufferedInputStream(inputStream));
            } else {
                in = new ObjectInputStream(inputStream);
            }
            // readObject returns whatever class the stream names; the caller casts, and a class
            // missing from the classpath raises ClassNotFoundException.
            return in.readObject();
        } finally {
            try {
                // This closes the caller's stream as well, so the input can't be read further
                // after one object.
                if(in != null) in.close();
            } catch (final IOException ex) {
                // ストリームを閉じる際の例外は無視する
            }
        }
    }
    
    /**
     * <p><code>Serializable</code> オブジェクトを、指定されたバイト配列からデシリアライズします。</p>
     *
     * <p>内部的に、このメソッドは <code>deserialize(InputStream)</code> を使用します。</p>
     *
     * @param objectData  デシリアライズされたオブジェクトが含まれるバイト配列、<code>null</code> にすることができます
     * @return  デシリアライズされたオブジェクト
     * @throws IOException ストリームを解析できない場合は例外
     * @throws ClassNotFoundException ストリーム内の列挙へ定義できない場合に例外
     */
    public static Object deserialize(final byte[] objectData) throws IOException, ClassNotFoundException {
        if (objectData == null) {
            return null;
        }
        // An empty array fails with an IOException, because the ObjectInputStream constructor
        // finds no stream header to read.
        return deserialize(new ByteArrayInputStream(objectData));
    }
}
