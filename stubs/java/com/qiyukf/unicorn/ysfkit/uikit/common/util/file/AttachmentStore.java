// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.uikit.common.util.file;

import java.io.File;
import java.io.IOException;

/** Files the kit writes. */
public final class AttachmentStore {
    private AttachmentStore() {
    }

    /**
     * Creates the file and its missing parent folders. The file is returned even when it could not
     * be made, so that writing to it reports the failure.
     */
    public static File create(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException ignored) {
            // reported when the file is opened for writing
        }
        return file;
    }
}
