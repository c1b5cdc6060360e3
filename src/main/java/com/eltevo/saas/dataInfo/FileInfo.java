/*
 * Mutable entry for the file browser and the selected-file list. It holds the name, path,
 * description, readability, folder flag, check state and the File itself, plus, for a folder, a
 * saved listing to restore on going back. Getters and setters do no validation, and
 * setLastFileInfos is the only one that copies its argument.
 */
package com.eltevo.saas.dataInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件浏览及已选文件列表中的一项
 */
public class FileInfo {
    private String name;
    private String pathName;
    private String description;
    private boolean canRead;
    private boolean folder;
    private boolean check;
    private File fileSelf;
    private ArrayList<FileInfo> lastFileInfos;//该目录下的内容，返回时再次显示

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCanRead() {
        return canRead;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setFileSelf(File fileSelf) {
        this.fileSelf = fileSelf;
    }

    public ArrayList<FileInfo> getLastFileInfos() {
        return lastFileInfos;
    }

    // 保存一份副本：列表的adapter会清空交给它的集合
    public void setLastFileInfos(ArrayList<FileInfo> lastFileInfos) {
        // A null argument throws NullPointerException here, because the ArrayList copy constructor
        // reads the collection it is given.
        this.lastFileInfos = new ArrayList<>(lastFileInfos);
    }
}
