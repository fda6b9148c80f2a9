package fug.cleanran;

/**
 * Shared keys and names. The RAM_ keys must match between the putExtra calls in mActivity and the
 * getExtra calls in Settings.
 */
public class PrefsName {
    public static String BUY_FULL = "ram_full"; // ИД покупки ,его менять через переменную тоже
    public static String RAM_ALL = "_RAM_ALL";
    public static String RAM_FREE = "_RAM_FREE";
    public static String RAM_PERSENT = "_RAM_PERSENT";


    /**
     * Together these build the path files/List/Ignor.dat. Changing any one of them makes lists
     * saved earlier unreachable.
     */
    public static String IgnoreListName = "Ignor";// НАЗВАНИЕ листа для ЕГО СОХРАНЕНИЯ
    public static String IgnoreListFolder = "List";// НАЗВАНИЕ ПАПКИ (ВНУТРЕННЕЙ ПАМЯТИ) ГДЕ БУДЕТ СОХРАНЯТЬСЯ ФАЙЛ ИГНОРА
    public static String ListEnds = ".dat"; // расширение / окончание файла игнорлиста



}
