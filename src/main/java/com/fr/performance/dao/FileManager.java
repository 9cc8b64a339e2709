/*
 * Builds performance-data files under the current environment path, inside a performance folder:
 * one fixed database file, plus uniquely named over-memory info files in a memory subfolder. A
 * static reentrant lock guards creation and deletion of the database file, and callers can also
 * take it through lock and unlock. Parent folders are made on demand, and creation failures are
 * only logged, so a returned File may not exist.
 */
package com.fr.performance.dao;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * 管理性能信息文件的创建
 */
public class FileManager {
    public static final String CHARSET = "UTF-8";
    
    private final static String SAVE_NAME = "performanceAnalyze.db";
    private final static String SAVE_PREFIX = "performance";
    
    private final static String OVER_MEMORY_DIR_NAME = "memory";
    public final static String OVER_MEMORY_NAME = "over_memory";
    public final static String MEMORY_NAME_SUFFIX = ".info";
    public final static byte[] INFO_MARK = new byte[]{0x48, 0x33, (byte) 0xea, 0x5b, (byte) 0xab, (byte) 0xb5, 0x06, 0x20};
    
    /**
     * Reentrant, so a thread that already holds it, as deleteInfoSaveFile does, can call
     * getInfoSaveFile without deadlocking; each lock call must be matched by an unlock from the
     * same thread.
     */
    public static final ReentrantLock FILE_LOCK = new ReentrantLock();
    
    public static File getInfoSaveFile() {
        try {
            lock();
            // The path is the environment path, then performance, then performanceAnalyze.db, and
            // the file is created empty if it is missing.
            File saveFile = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), SAVE_PREFIX, SAVE_NAME}));
            ensureParentDirExists(saveFile);
            createFile(saveFile);
            return saveFile;
        } finally {
            unlock();
        }
    }
    
    private static void createFile(File file) {
        if (!file.exists()) {
            try {
                // The boolean result is ignored, and an IOException is logged as a warning and
                // swallowed.
                file.createNewFile();
            } catch (IOException e) {
                FRLogger.getLogger().log(Level.WARNING, e.getMessage());
            }
        }
    }
    
    public static void lock() {
        FILE_LOCK.lock();
    }
    
    public static boolean deleteInfoSaveFile() {
        lock();
        try {
            // getInfoSaveFile creates the file when it is missing, so the check below is false
            // only if that creation failed, and then false is returned without deleting anything.
            File file = getInfoSaveFile();
            if (!file.exists()) {
                return false;
            }
            return file.delete();
        } finally {
            unlock();
        }
    }
    
    public static File createOverMemoryFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        File file = new File(getOverMemoryPathName(sdf.format(date)));
        ensureParentDirExists(file);
        // If a file for this second already exists, the current milliseconds are appended, giving
        // names like over_memory<stamp>_<millis>.info, and this repeats until a free name is
        // found; the second-level stamp is reused each time.
        while (file.exists()) {
            file = new File(getOverMemoryPathName(sdf.format(date) + "_" + System.currentTimeMillis()));
        }
        createFile(file);
        return file;
    }
    
    private static String getOverMemoryPathName(String append) {
        return StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), SAVE_PREFIX, OVER_MEMORY_DIR_NAME, OVER_MEMORY_NAME + append + MEMORY_NAME_SUFFIX});
    }
    
    public static String getOverMemoryDir() {
        return StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), SAVE_PREFIX, OVER_MEMORY_DIR_NAME});
    }
    
    private static void ensureParentDirExists(File file) {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
    }
    
    public static File getOverMemoryFile(String fileName) {
       // The given name is joined under the memory folder; nothing is created or checked here.
       return new File(StableUtils.pathJoin(getOverMemoryDir(), fileName));
    }
    
    public static void unlock() {
        FILE_LOCK.unlock();
    }
    
    public static void main(String[] args) {
        System.out.println(new Date());
    }
}
