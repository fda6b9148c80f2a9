/*
 * Stores the ignore list with Java serialization in one file, filesDir/List/Ignor.dat, whose
 * folder, name and extension come from PrefsName. SaveList writes the whole list and creates the
 * folder if needed. LoadList reads it back and falls back to an empty list. DeletedList removes
 * the file. All three build the same path from the three static fields, so reassigning the public
 * listName moves every later save, load and delete to another file.
 */
package fug.cleanran;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadSaveListIgnor {
    public static String listName = PrefsName.IgnoreListName; // имя
    static String FOLDER_NAME = PrefsName.IgnoreListFolder; //имя папки
    static String FORMAT = PrefsName.ListEnds; //тут понятно думаю расширение.

    /**
     * Every element must be serializable. A NotSerializableException is an IOException, so it is
     * only printed, and the file, already truncated when the stream opened, may be left partly
     * written.
     */
    public static void SaveList(Context context, List list) {
        File f = new File(context.getFilesDir() + File.separator + FOLDER_NAME);

        if (!f.exists()) {
            f.mkdirs();
        }

        try (FileOutputStream file = new FileOutputStream(f.getPath() + File.separator + listName + FORMAT)) {
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(list);
            out.close();
            Log.e("SAVING", "DONE NEW LIST CONTACTS");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns an empty list, never null, when the folder is missing (it is created then), when the
     * file is missing or when reading fails.
     */
    public static ArrayList<ItemIgnore> LoadList(Context context) {
        ArrayList<ItemIgnore> list = new ArrayList<>();
        File f = new File(context.getFilesDir() + File.separator + FOLDER_NAME);

        if (!f.exists()) {
            f.mkdir();
        } else {
            try (FileInputStream file = new FileInputStream(f.getPath() + File.separator + listName + FORMAT)) {
                ObjectInputStream input = new ObjectInputStream(file);
                // The cast is unchecked. Elements are typed as ItemIgnore only by this cast and
                // are not checked here.
                list = (ArrayList<ItemIgnore>) input.readObject();
                input.close();
                Log.e("LOADING", "CONTACTS LIST DONE");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Example results: with no folder it returns true; with the folder but no file it returns
     * false; otherwise it returns whatever File.delete reports.
     */
    public static boolean DeletedList(Context context) {
        boolean result = false;
        File f = new File(context.getFilesDir() + File.separator + FOLDER_NAME);

        if (!f.exists()) {
            result = true;
        } else {
            File file = new File(f.getPath() + File.separator + listName + FORMAT);
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }


}
