/*
 * Describes one download as a serializable value. The constructor fixes name, url, target folder
 * and file name, the notification flag and the done action; callbackAction is never set here, and
 * what is only written through setWhat. equals and hashCode both read the same content list, so
 * they always agree.
 */
package com.calbevex.simpletools.common.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A file to download into filePath + fileName. Tasks with the same content are equal and share a
 * hash code, which DownloadService uses to skip a running task and as the notification id.
 */
public class DownloadTask implements Serializable
{
    /**
     * A fixed serialVersionUID keeps the serialized form readable after the class is recompiled,
     * as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
    private String name;
    
    private String url;
    
    private String filePath;
    
    private String fileName;
    
    private boolean notificationEnable;
    
    // 1 installs the apk, 2 broadcasts callbackAction
    private int doneAction;
    
    private String callbackAction;
    
    // 1 done, -1 failed
    private int what;
    
    public DownloadTask(String name, String url, String filePath, String fileName, boolean notificationEnable,
            int doneAction)
    {
        this.name = name;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.notificationEnable = notificationEnable;
        this.doneAction = doneAction;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public String getFilePath()
    {
        return filePath;
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    public boolean isNotificationEnable()
    {
        return notificationEnable;
    }
    
    public int getDoneAction()
    {
        return doneAction;
    }
    
    public String getCallbackAction()
    {
        return callbackAction;
    }
    
    public void setWhat(int what)
    {
        this.what = what;
    }
    
    /**
     * Lists every field except what, so recording a result with setWhat leaves equality and the
     * hash code unchanged; a task keeps its identity once it is marked done or failed.
     */
    private List<Object> content()
    {
        return Arrays.asList(name, url, filePath, fileName, notificationEnable, doneAction, callbackAction);
    }
    
    @Override
    public int hashCode()
    {
        // List.hashCode starts at 1 and folds each element in order as 31 * h + element hash, with
        // null counting as 0, so a null callbackAction still hashes and the order of the list
        // matters.
        return content().hashCode();
    }
    
    @Override
    public boolean equals(Object o)
    {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        return o instanceof DownloadTask && ((DownloadTask) o).content().equals(content());
    }
}
