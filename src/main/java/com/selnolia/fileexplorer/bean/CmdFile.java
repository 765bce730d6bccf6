/*
 * Represents one entry of a directory listing as a File whose size, time, owner, group and type
 * all come from text captured at construction, not from the file system. length and lastModified
 * return the stored numbers, and isDirectory and isFile test only the first character of the
 * attribute string. Nested subclasses add the two extra fields of block and character devices and
 * a marker type for sockets, all with size zero.
 */
package com.selnolia.fileexplorer.bean;

import java.io.File;

public class CmdFile extends File {
 
    private static final long serialVersionUID = -5588671064441656362L;
    private String attribute;
    private String owner;
    private String group;
    private long size;
    private long date;
 
    /**
     * dirPath and name are passed to File(parent, child), so getPath joins them; attribute must be
     * non-empty, because isDirectory and isFile read its first character.
     */
    public CmdFile(String attribute, String owner, String group, long size, long date, String dirPath, String name) {
        super(dirPath, name);
        this.attribute = attribute;
        this.owner = owner;
        this.group = group;
        this.size = size;
        this.date = date;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public long length() {
        return size;
    }
 
    @Override
    public long lastModified() {
        return date;
    }

    @Override
    public boolean isDirectory() {
        // Any other leading character, such as 'l' for a link, makes both isDirectory and isFile
        // return false.
        return attribute.charAt(0) == 'd';
    }

    @Override
    public boolean isFile() {
        return attribute.charAt(0) == '-';
    }
 
    @Override
    public String toString() {
        return "CmdFile [attribute=" + attribute + ", owner=" + owner + ", group=" + group + ", size=" + size + ", date="
                + date + "]";
    }

    public static final class BlockFile extends CmdFile {
        private static final long serialVersionUID = 1L;
        String number, id;

        public BlockFile(String attribute, String owner, String group, String number, String id, long date, String dirPath, String name) {
            // Size is fixed at 0, so length() reports nothing for a device entry.
            super(attribute, owner, group, 0, date, dirPath, name);
            this.number = number;
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public String getId() {
            return id;
        }
    }
    
    public static final class CharacterFile extends CmdFile {
        private static final long serialVersionUID = 1L;
        String number, id;

        public CharacterFile(String attribute, String owner, String group, String number, String id, long date, String dirPath, String name) {
            super(attribute, owner, group, 0, date, dirPath, name);
            this.number = number;
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public String getId() {
            return id;
        }
    }
    
    public static final class SocketFile extends CmdFile {
        private static final long serialVersionUID = 1L;

        public SocketFile(String attribute, String owner, String group, long date, String dirPath, String name) {
            super(attribute, owner, group, 0, date, dirPath, name);
        }
    }
}
