/*
 * Wraps every Gson type adapter so that server envelopes are checked and unwrapped before
 * decoding. Each value is first read as a JsonElement tree. When it is an object with a
 * result_code other than 100000 or 200002, a ResultException carrying the code and description is
 * thrown. When it has a return_value, that value is decoded instead, and an empty string becomes
 * an empty object. Writing goes straight to the delegate. The static helpers append text to a
 * timestamped file in a solsabex directory on external storage; HttpClient uses them when isPrint
 * is set.
 */
package cn.solsabex.solsabex.http.converter;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.solsabex.solsabex.http.exception.ResultException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    private static final String TAG = ItemTypeAdapterFactory.class.getName();
    static final String RESULT_CODE = "result_code";
    static final String RETURN_VALUE = "return_value";
    static final String EMPTY = "empty";
    static final String DESCRIPTION = "description";
    static final String DEFAULT_DATA = "default_data";

    static final int SUCCESS_CODE = 100000;
    public static boolean isPrint = false;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
        // otherwise use and decoding does not loop back here.
        final TypeAdapter<T> delegate = gson
                .getDelegateAdapter(this, type);

        final TypeAdapter<JsonElement> elementAdapter = gson
                .getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The whole value is read into a tree first so the envelope fields can be
                // inspected before choosing what to decode.
                JsonElement json = elementAdapter.read(in);
                Log.d("convert1", json.toString());
                if (json.isJsonObject()) {
                    JsonObject jsonobj = json.getAsJsonObject();

                    if (jsonobj.has(RESULT_CODE)) {
                        // Both 100000 and 200002 pass through; any other code stops decoding with
                        // the code and DESCRIPTION text in the exception.
                        if (jsonobj.get(RESULT_CODE).getAsInt() != SUCCESS_CODE && jsonobj.get(RESULT_CODE).getAsInt() != 200002) {
                            throw new ResultException(jsonobj.get(RESULT_CODE)
                                    .getAsInt(), jsonobj.get(DESCRIPTION)
                                    .getAsString());
                        }
                    }
                    if (jsonobj.has(RETURN_VALUE)) {
                        // toString gives JSON text, so an empty string value comes out as two
                        // quote characters; for {"return_value":""} v is "\"\"", which is why that
                        // literal is compared.
                        String v = jsonobj.get(RETURN_VALUE).toString();
                        Log.e("TAG", "joy-response--v=" + v);
                        if (!TextUtils.isEmpty(v) && !v.equals("\"\"")) {
                            json = jsonobj.get(RETURN_VALUE);
                        } else {
                            // An empty return value is replaced by an empty JSON object, so the
                            // delegate decodes an object with no fields set.
                            JsonObject jsobj = new JsonObject();
                            jsobj.add(EMPTY, new JsonObject());
                            json = jsobj.get(EMPTY);
                        }
                    }
                }

                // Without return_value, the whole object including result_code is decoded; arrays
                // and primitives pass through unchanged.
                return delegate.fromJsonTree(json);
            }
        }.nullSafe();
    }

    @SuppressWarnings("unused")
    private boolean isJsonFormat(String content) {
        JsonParser parser = new JsonParser();
        boolean isJson = false;
        if (!jsStringForJson(content)) {
            return isJson;
        }
        try {
            JsonElement element = parser.parse(content);
            if (content.contains("{") && content.contains("}")) {
                isJson = true;
            }
        } catch (JsonParseException e) {

        }
        return isJson;
    }

    /**
     * True only for non-null content that has at least one non-whitespace character.
     */
    private boolean jsStringForJson(String content) {
        if (content == null || "".equals(content.trim())) {
            return false;
        } else {
            return true;
        }
    }

    public static void writeFileToSD(String content) {
        String sdStatus = Environment.getExternalStorageState();

        // Returns without writing when external storage is not mounted.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.d("TestFile",
                    "SD card is not avaiable/writeable right now.");
            return;
        }
        try {

            String pathName = ItemTypeAdapterFactory.getLogFilePath();

            long cuTime = System.currentTimeMillis();

            // The name uses the current time in milliseconds, so each call normally writes a new
            // file.
            String fileName = cuTime + "log.txt";

            File path = new File(pathName);

            File file = new File(pathName + File.separator + fileName);

            if (!path.exists()) {
                Log.d("TestFile", "Create the path:" + pathName);

                path.mkdir();

            }
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + fileName);
                file.createNewFile();
            }

            RandomAccessFile raf = new RandomAccessFile(file,
                    "rw");

            // Seeking to the current length makes the write append if a file with the same name
            // already exists.
            raf.seek(file.length());
            raf.write(content.getBytes());
            raf.close();

        } catch (Exception e) {
            Log.e("TestFile", "Error on writeFilToSD.");
        }
    }

    public static String getLogFilePath() {
        String pathFile = "";
        try {

            // The directory sits directly under the external storage root, because
            // getAndroidSDcardMemDir returns that root with a trailing slash.
            pathFile = ItemTypeAdapterFactory.getAndroidSDcardMemDir() + "solsabex";

            File file = new File(pathFile);

            ItemTypeAdapterFactory.createDir(file);
        } catch (IOException e) {

        }
        // The path is returned even if creating the directory failed.
        return pathFile;

    }

    @SuppressWarnings("deprecation")
    private static String getAndroidSDcardMemDir() throws IOException {
        File sdCardFile = Environment.getExternalStorageDirectory();
        File mediaStorageDir = new File(sdCardFile.getAbsolutePath());
        mediaStorageDir.mkdirs();
        return mediaStorageDir.toString()
                + "/";

    }

    public static boolean createDir(File file) {
        boolean result = false;
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            // The result only shows that no exception was thrown; the return value of mkdirs is
            // not checked.
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "create dir error", e);
        }
        return result;
    }

}
