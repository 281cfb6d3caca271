/*
 * Describes one exported download as a database entity whose primary key is a hash of its file
 * version key and URL, and also as a Serializable object read back from the legacy properties
 * file. The custom writeObject and readObject keep the old format, which leaves out url and
 * uniqueKey, so restored records get their key from file_version_key alone.
 */
package com.cybezo.file.preview.exportfile;

import android.text.TextUtils;

import com.zenverel.annotation.Entity;
import com.zenverel.annotation.PrimaryKey;
import com.cybezo.service.security.SecurityUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@Entity
public class Record implements Serializable {
    private static final long serialVersionUID = 3015785313133995162L;
    public long id;
    public String name;
    public String file_version_key;
    public long modify_time;
    public String save_name;

    public String url;

    /**
     * The setter ignores its argument; the key the database reads comes from getUniqueKey.
     */
    @PrimaryKey
    private String uniqueKey;

    public String getUniqueKey() {
        return generateUniqueKey(file_version_key, url);
    }

    // the key is always derived from file_version_key and url
    public void setUniqueKey(String key) {
    }

    /**
     * Field order must match readObject exactly; url and uniqueKey are not written.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeLong(this.id);
        stream.writeObject(this.name);
        stream.writeObject(this.file_version_key);
        stream.writeLong(this.modify_time);
        stream.writeObject(this.save_name);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.id = stream.readLong();
        this.name = (String) stream.readObject();
        this.file_version_key = (String) stream.readObject();
        this.modify_time = stream.readLong();
        this.save_name = (String) stream.readObject();
    }

    /**
     * Example: key "v1" with url "" hashes "v1", and with url "u" hashes "v1u"; a null url is
     * treated like an empty one.
     */
    public static String generateUniqueKey(String key, String url) {
        String source = key;
        if (!TextUtils.isEmpty(url)) {
            source = key + url;
        }
        return SecurityUtils.md5(source);
    }
}
