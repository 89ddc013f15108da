package com.brinedor.instapage;

import android.content.Context;

import com.brinedor.instapage.Utils.file.FileCache;

import java.io.File;

public class JSCodeFileCache extends FileCache {

    public JSCodeFileCache(Context context, String subDirPath) {
        super(context, subDirPath);
    }

    @Override
    protected String createRootDir(Context context,
                                   String subDirPath) {
        // getDir prefixes the name with "app_", so this private directory is apart from
        // getFilesDir. subDirPath is created beneath it.
        File dir = context.getApplicationContext().getDir("files", Context.MODE_PRIVATE);
        String dirPath = dir.getAbsolutePath();
        dirPath = dirPath+"/"+subDirPath;
        File f = new File(dirPath);
        f.mkdirs();
        return dirPath;
    }

    public String getRootDir()
    {
        return rootDir;
    }

}
