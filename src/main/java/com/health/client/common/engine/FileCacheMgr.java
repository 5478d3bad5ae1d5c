/*
 * Records downloaded files and keeps their total size under MAX_FILECACHESIZE by deleting the
 * oldest recorded files. Records live in FileCacheDao and the running total in the engine config,
 * so each addition updates both.
 */
package com.health.client.common.engine;

import com.health.client.common.engine.dao.FileCacheDao;

import java.io.File;
import java.util.HashMap;

/**
 * 文件缓存管理器。文件缓存最大256M
 *
 */
public class FileCacheMgr {
    
    private static FileCacheMgr mInstance = null;
    
    /**
     * 268435456 bytes; the int product fits before widening to long.
     */
    private static final long MAX_FILECACHESIZE = 256 * 1024 * 1024;
    
    public static synchronized FileCacheMgr Instance() {
        if (mInstance == null) {
            mInstance = new FileCacheMgr();
        }
        return mInstance;
    }
    
    public synchronized void addFile(String fileName){
        File f = new File(fileName);
        if (f == null || !f.exists()) {
            return;
        }
        long size = f.length();
        FileCacheDao.Instance().insert(fileName, size);
        BaseConfig config = BaseEngine.singleton().getConfig();
        long totalSize = config.getFileCacheSize() + size;
        // Example: a total of 250 MiB plus a 10 MiB file gives 260; deleting an oldest 3 MiB file
        // leaves 257, so a 2 MiB file goes too and 255 is stored. The loop also stops when no
        // record remains or the oldest record is the file just added.
        if (totalSize > MAX_FILECACHESIZE) { // 大于才进行删除　　无论如何保留刚加入的数据
            long delSize = 0;
            while (totalSize - delSize > MAX_FILECACHESIZE) {
                // 查到最早下载的记录
                HashMap<String , Object>  record = FileCacheDao.Instance().getOldestItem();
                if (record.isEmpty() || fileName.equals(record.get("filePath"))) {
                    break;
                }
                delSize += ((Long)record.get("fileSize")).longValue();
                // 删除文件
                File file = new File((String)record.get("filePath"));
                file.delete();
                // 删除记录
                FileCacheDao.Instance().delete(record);
            }
            totalSize = totalSize - delSize;
        }
        config.setFileCacheSize(totalSize);
    }

}
