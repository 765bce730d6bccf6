/*
 * Lists, inspects, creates and deletes files by running shell commands such as ls, rm, mkdir and
 * touch, and turns each line of ls -l output into a CmdFile. Every command is stored in the shared
 * sProcess, so destroy can stop it from another thread, and every public command method ends by
 * calling exit to drop that reference. Methods that read output drain stdout through readAll
 * before waitFor and then parse the buffered lines with the split helpers. Failures are logged or
 * printed and reported as null, false or 0 rather than thrown.
 */
package com.selnolia.fileexplorer.cmd;

import android.annotation.SuppressLint;

import com.selnolia.fileexplorer.bean.CmdFile;
import com.selnolia.fileexplorer.tool.MyLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FileCommander {

    /**
     * The command started most recently by any method; each call replaces it and exit or destroy
     * clears it, so only one command at a time can be reached through it.
     */
    private static Process sProcess;
    /**
     * Taken by destroy and exit so that clearing the process reference does not interleave between
     * them.
     */
    private static final Object LOCK = new Object();// 线程锁
    /**
     * Parses the date and time columns joined by one space; text that does not match makes
     * parseFile use the current time instead.
     */
    private static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 日期格式

    /**
     * 获取制定目录下所有文件
     *
     * @param dir 制定目录
     * @param filter Fillter
     * @return 文件列表
     */
    public static CmdFile[] listFiles(File dir, FileFilter filter) {

        String dirPath = dir.getPath();
        // 文件的访问权限 文件所有者 文件所属组 文件大小 文件修改时间 文件名
        try {
            String[] progArray = {"ls","-a","-l", dirPath};
            sProcess = Runtime.getRuntime().exec(progArray);
            BufferedReader stdout = readAll(sProcess.getInputStream());
            int result = sProcess.waitFor();
            // Only a zero exit status yields an array; an empty listing gives a zero-length array,
            // while a failing command or an exception gives null.
            if (result == 0) {
                String line;
                ArrayList<CmdFile> cmdList = new ArrayList<>();
                while ((line = stdout.readLine()) != null) {
                    if (line.length() > 0) {
                        CmdFile f = parseFile(dirPath, line);
                        // parseFile returns null for lines whose first character is not one of - d
                        // b c l s, so those lines are skipped; the filter sees the parsed CmdFile,
                        // not a disk File.
                        if (f != null && (filter == null || filter.accept(f))) {
                            cmdList.add(f);
                        }
                    }
                }
                stdout.close();
                CmdFile[] cmdFiles = new CmdFile[cmdList.size()];
                cmdList.toArray(cmdFiles);
                return cmdFiles;
            } else {
                // stderr is read here only after the process has ended and is logged as one
                // warning.
                InputStream stderr = sProcess.getErrorStream();
                String str = "";
                byte[] buffer = new byte[1024];
                int length;
                while ((length = stderr.read(buffer)) != -1) {
                    str += new String(buffer, 0, length);
                }
                stderr.close();
                MyLog.w("List File Error !!:\r\n"+str);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            exit();
        }

        return null;
    }

    public static boolean isBdmv(String path){
        BufferedReader stdout = null;
        try {
            // The folder counts as a BDMV structure only if some line of ls -F on its BDMV
            // subfolder is exactly "d STREAM"; any failure gives false.
            String[] progArray = {"ls","-F", path + "/BDMV"};
            sProcess = Runtime.getRuntime().exec(progArray);
            stdout = readAll(sProcess.getInputStream());
            int result = sProcess.waitFor();
            if (result == 0) {
                String line;
                while ((line = stdout.readLine()) != null) {
                    if (line.equals("d STREAM")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exit();
            if(stdout !=null){
                try {
                    stdout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 关闭当前进程
     */
    public static void destroy() {
        // Can be called from another thread to end the command a listing or execute call is
        // waiting on; that call's waitFor then returns and its exit finds nothing to clear unless
        // a new command has started.
        synchronized (LOCK) {
            try {
                if (sProcess != null) {
                    sProcess.destroy();
                    sProcess = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 释放对上一次进程的引用
     */
    private static void exit() {
        synchronized (LOCK) {
            try {
                if (sProcess != null) {
                    // exitValue throws while the process is still running. In that case the
                    // exception is printed and the reference is kept. Otherwise destroy closes
                    // its pipes.
                    sProcess.exitValue();
                    sProcess.destroy();
                    sProcess = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     * @return 是否存在
     */
    public static boolean isFileExist(String path) {
        // Exists means ls exits with status 0 for the path; any failure to run ls also reads as
        // absent.
        return execute("ls", path);
    }

    /**
     * 获取文件信息
     *
     * @param path 文件路径
     */
    public static CmdFile getFile(String path) {
        // One trailing slash is dropped, so "/mnt/usb/a/" gives dir "/mnt/usb" and name "a", and
        // "/a" gives dir "/". A path without '/' returns null.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int index = path.lastIndexOf('/');
        if (index == -1){
            return null;
        }
        String dir = index == 0 ? "/" : path.substring(0, index);
        String name = path.substring(index + 1);
        return getFile(dir, name);
    }

    /**
     * 获取文件信息
     *
     * @param file 文件
     */
    public static CmdFile getFile(File file) {
        return getFile(file.getParent(), file.getName());
    }

    /**
     * 获取文件信息
     *
     * @param dirPath 父文件路径
     * @param name 文件名
     */
    public static CmdFile getFile(String dirPath, String name) {
        // 文件的访问权限 文件所有者 文件所属组 文件大小 文件修改时间 文件名
        CmdFile f = null;
        try {
            String[] progArray = {"ls","-a","-l", dirPath};
            sProcess = Runtime.getRuntime().exec(progArray);

            BufferedReader stdout = readAll(sProcess.getInputStream());
            int result = sProcess.waitFor();
            if (result == 0) {
                String line;
                while ((line = stdout.readLine()) != null) {
                    // The whole parent directory is listed and the first non-empty line ending in
                    // a space followed by name is parsed; if no line matches, null is returned.
                    if (line.length() > 0 && line.endsWith(" "+name)) {
                        f = parseFile(dirPath, line);
                        break;
                    }
                }
                stdout.close();
            }
        } catch (Exception e) {
            MyLog.e("Exist File Error!", e);
        } finally {
            exit();
        }
        return f;
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @param isDir 是否是个目录
     * @return 是否删除成功
     */
    public static boolean delete(String path, boolean isDir) {
        if (isDir) {
            // -r removes the directory's contents too and -f keeps a missing path from failing, so
            // a directory delete reports success whenever rm exits 0.
            return execute("rm", "-rf", path);
        } else {
            return execute("rm", path);
        }
    }

    /**
     * 创建对象
     *
     * @param isDir 是否是目录
     * @param path 文件路径
     * @return 是否创建成功
     */
    public static boolean create(String path, boolean isDir) {
        if (isDir) {
            // -p creates missing parents and does not fail when the directory exists; touch
            // creates an empty file or updates an existing file's time.
            return execute("mkdir", "-p", path);
        } else {
            return execute("touch", path);
        }
    }

    /**
     * 获取文件（夹）大小
     *
     * @param path 文件（夹）路径
     * @return 文件大小
     */
    public static long getFileSize(String path) {
        long size = 0;
        BufferedReader stdout;
        try {
            String[] progArray = {"ls","-alR", path};
            sProcess = Runtime.getRuntime().exec(progArray);

            stdout = readAll(sProcess.getInputStream());
            int result = sProcess.waitFor();
            if (result == 0) {
                String line;
                while ((line = stdout.readLine()) != null) {
                    // Only lines for regular files, those starting with '-', are counted, so
                    // directories, links and devices add nothing; the fourth field is the size
                    // column, as in parseFile.
                    if (line.length() > 0 && line.charAt(0) == '-') {
                        // With -R the listing covers every subdirectory, e.g. two files of 100 and
                        // 250 bytes anywhere below path give 350; a size field that is not a
                        // number throws into the catch, which logs it, and the sum gathered so far
                        // is returned.
                        size += Long.parseLong(get(line, 3));
                    }
                }
                stdout.close();
            } else {
                // ERROR CONDITION
                MyLog.e("CopyCommander getFileSize Error!");
                // On a nonzero exit the error stream is logged line by line and the result stays
                // 0.
                stdout = new BufferedReader(new InputStreamReader(sProcess.getErrorStream()));
                String line;
                while ((line = stdout.readLine()) != null) {
                    MyLog.e(line);
                }
                stdout.close();
            }
        } catch (Exception e) {
            MyLog.e("get file size!", e);
        } finally {
            exit();
        }

        return size;
    }

    /**
     * 解析文件
     *
     * @param dirPath 父目录
     * @param line 信息
     * @return 文件
     */
    public static CmdFile parseFile(String dirPath, String line) {
        CmdFile file;
        long size;
        long date;
        // The first character of the permission column selects the layout; each case splits the
        // line into a fixed number of fields so the last field keeps a name that contains spaces.
        switch (line.charAt(0)) {
            case '-':
                // Seven fields: attribute, owner, group, size, date, time, name; an unparsable
                // size stays 0.
                String[] split = split(line, 7);
                size = 0;
                try {
                    size = Long.parseLong(split[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    date = FORMAT.parse(split[4] + " " + split[5]).getTime();
                } catch (ParseException e) {
                    date = new Date().getTime();
                }
                file = new CmdFile(split[0], split[1], split[2], size, date, dirPath, split[6]);
                break;
            case 'd':
                // Directories are read without a size column, so date and time are fields 3 and 4
                // and the stored size is 0.
                split = split(line, 6);
                try {
                    date = FORMAT.parse(split[3] + " " + split[4]).getTime();
                } catch (ParseException e) {
                    date = new Date().getTime();
                }
                file = new CmdFile(split[0], split[1], split[2], 0, date, dirPath, split[5]);
                break;
            case 'b':
                // Device lines have two number fields before the date; the last character of the
                // first is dropped, e.g. "8," becomes "8", and the second is kept as id.
                split = split(line, 8);
                try {
                    date = FORMAT.parse(split[5] + " " + split[6]).getTime();
                } catch (ParseException e) {
                    date = new Date().getTime();
                }
                file = new CmdFile.BlockFile(split[0], split[1], split[2], split[3].substring(0, split[3].length() -1), split[4], date, dirPath, split[7]);
                break;
            case 'c':
                split = split(line, 8);
                try {
                    date = FORMAT.parse(split[5] + " " + split[6]).getTime();
                } catch (ParseException e) {
                    date = new Date().getTime();
                }
                file = new CmdFile.CharacterFile(split[0], split[1], split[2], split[3].substring(0, split[3].length() -1), split[4], date, dirPath, split[7]);
                break;
            case 'l':
                // Links use the list form of split, which keeps "name -> target" whole; seven
                // fields means a size column is present, otherwise date and time sit at 3 and 4.
                ArrayList<String> splits = split(line);
                size = 0;
                if (splits.size() == 7) {
                    try {
                        size = Long.parseLong(splits.get(3));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        date = FORMAT.parse(splits.get(4) + " " + splits.get(5)).getTime();
                    } catch (ParseException e) {
                        date = new Date().getTime();
                    }
                } else {
                    try {
                        date = FORMAT.parse(splits.get(3) + " " + splits.get(4)).getTime();
                    } catch (ParseException e) {
                        date = new Date().getTime();
                    }
                }
                String name = splits.get(splits.size() - 1);
                String[] sp = name.split("->");
                // When the last field holds exactly one "->", the name becomes the trimmed text
                // after it, e.g. "a -> b" gives "b"; a name with more than one "->" is kept whole.
                if (sp.length == 2) {
                    name = sp[1].trim();
                }
                file = new CmdFile(splits.get(0), splits.get(1), splits.get(2), size, date, dirPath, name);
                break;
            case 's':
                split = split(line, 6);
                try {
                    date = FORMAT.parse(split[3] + " " + split[4]).getTime();
                } catch (ParseException e) {
                    date = new Date().getTime();
                }
                file = new CmdFile.SocketFile(split[0], split[1], split[2], date, dirPath, split[5]);
                break;
            default:
                // Any other leading character gives null; listFiles skips such lines and getFile
                // returns the null.
                file = null;
                break;
        }
        return file;
    }

    /**
     * 拆分
     *
     * @param s 字符串
     * @return 字符数组
     */
    public static String[] split(String s, int len) {
        // Splits on runs of spaces into at most len fields; once len - 1 fields are taken, the
        // rest of the line from the next non-space character becomes the last field. For "a  b c
        // d" and len 3: "a" at the first space, the second space only moves j, "b" at the next
        // space, then "c d" whole. Slots not reached stay null.
        String[] result = new String[len];
        int k = 0;
        boolean inSpaces = false;
        for (int j = 0, l = 0; l < s.length(); l++) {
            if (s.charAt(l) == ' ') {
                if (inSpaces)
                    j++;
                else {
                    inSpaces = true;
                    result[k++] = s.substring(j, l);
                    j = l + 1;
                }
            } else {
                if (k == len - 1) {
                    result[k] = s.substring(j);
                    break;
                }
                inSpaces = false;
            }
        }
        return result;
    }

    /**
     * 拆分
     *
     * @param s 字符串
     * @return 字符数组
     */
    public static String[] reverseSplit(String s, int len) {
        // Mirror of split working from the end: the last len - 1 fields are taken right to left
        // and everything before them becomes field 0. For "a b  c" and len 2: "c" at index 4, the
        // space at 3 moves j back, then field 0 is "a b".
        String[] result = new String[len];
        int k = len - 1;
        int j = s.length();
        boolean inSpaces = false;
        for (int l = s.length() - 1; l >= 0; l--) {
            if (s.charAt(l) == ' ') {
                if (inSpaces)
                    j--;
                else {
                    inSpaces = true;
                    result[k--] = s.substring(l + 1, j);
                    j = l;
                }
            } else {
                if (k == 0) {
                    result[k] = s.substring(0, j);
                    break;
                }
                inSpaces = false;
            }
        }
        return result;
    }

    /**
     * 文件名是否有空格影响拆分
     */
    public static ArrayList<String> split(String s) {
        // A field is added only when a space follows it. code moves to 1 at the first ':' after
        // four fields (the time). It moves to 2 at the next space, and after that the remainder
        // is added whole, so "name -> target" stays one field.
        ArrayList<String> result = new ArrayList<String>();
        int j = 0;
        int code = 0;
        boolean inSpaces = false;
        for (int l = 0; l < s.length(); l++) {
            if (s.charAt(l) == ' ') {
                if (inSpaces) {
                    j++;
                } else {
                    if (code == 1) {
                        code = 2;
                    }
                    inSpaces = true;
                    result.add(s.substring(j, l));
                    j = l + 1;
                }
            } else {
                if (code == 0) {
                    // result.size() > 3 ignores colons in the first four fields, so only a colon
                    // in the time column or later switches the mode.
                    if (result.size() > 3 && s.charAt(l) == ':') {
                        code = 1;
                    }
                } else if (code == 2) {
                    result.add(s.substring(j));
                    break;
                }
                inSpaces = false;
            }
        }
        return result;
    }

    /**
     * 获取某个空格当中的某段子字符串
     */
    public static String get(String s, int blank) {
        // Returns the field at zero-based index blank, treating a run of spaces as one separator;
        // if the line has fewer fields, the text after the last separator is returned. For "x  y
        // z" and blank 1 the result is "y".
        int k = 0;
        int j = 0;
        boolean inSpaces = false;
        for (int l = 0; l < s.length(); l++) {
            if (s.charAt(l) == ' ') {
                if (inSpaces)
                    j++;
                else {
                    inSpaces = true;
                    if (k++ == blank) {
                        return s.substring(j, l);
                    }
                    j = l + 1;
                }
            } else
                inSpaces = false;
        }
        return s.substring(j);
    }

    /**
     * 读完进程的输出
     * <p>
     * Called before waitFor, so a long output cannot fill the pipe and block the command while
     * the caller waits for it to exit.
     */
    static BufferedReader readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        // The stream is closed once drained; the returned reader works only on the copied bytes.
        in.close();
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(out.toByteArray())));
    }

    /**
     * 执行命令
     *
     * @param progArray 命令行数组
     * @return 是否执行成功
     */
    public static boolean execute(String... progArray) {
        boolean success = false;
        try {
            // Output is not read; the result is true only when the command runs and exits with
            // status 0.
            sProcess = Runtime.getRuntime().exec(progArray);
            int result = sProcess.waitFor();
            if (result == 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exit();
        }
        return success;
    }
}
