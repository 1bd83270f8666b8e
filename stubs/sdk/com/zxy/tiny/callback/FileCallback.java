// Stand-in for Tiny's FileCallback: told whether compression worked and where the file is.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile);
}
