/*
 * Decodes one menu-entry record from the page byte stream and hands it to the current screen's
 * menu. parse reads two length-prefixed UTF-16LE strings, skips one word, then reads four 4-byte
 * fields and packs them all into a MenuEntry. No parent is set, so the record is not linked into
 * the page tree.
 */
package unnamed;

public final class MenuItemRecord extends PageRecord {
    private String name = null;
    private String description = null;
    private int mode;
    private int level;
    private int flags;
    private MenuEntry entry = null;

    public final int parse(byte[] buffer, int offset, PageLoader loader) {

        // Lengths count bytes at two per character, so a name length of 6 gives 3 characters.
        int count = bytesToInt(extract4(buffer, offset)); // Длинна имени
        offset += 4;

        // Имя элемента
        StringBuffer name1 = new StringBuffer();
        for (int index = offset; index < offset + count; index += 2)
            name1.append((char)bytesToInt(extract2(buffer, index)));

        name = name1.toString();

        offset += count;
        count = bytesToInt(extract4(buffer, offset)); // Длинна описание
        offset += 4;

        // Описание элемента
        StringBuffer desc = new StringBuffer("");
        for (int index = offset; index < offset + count; index += 2)
            desc.append((char)bytesToInt(extract2(buffer, index)));

        description = desc.toString();

        offset += count;
        extract4(buffer, offset); // Игнорируется
        offset += 4;
        count = bytesToInt(extract4(buffer, offset));
        offset += 4;

        // This word becomes the node offset and is passed to MenuEntry through getOffset.
        setOffset(count);

        int mode1 = bytesToInt(extract4(buffer, offset)); // Полученный код - режим
        offset += 4;
        mode = mode1;

        int level1 = bytesToInt(extract4(buffer, offset)); // Уровень
        offset += 4;
        level = level1;

        int flags1 = bytesToInt(extract4(buffer, offset)); // Флаги
        offset += 4;
        flags = flags1;

        // ItemScreen.instance must already exist here, because the entry is added to its menu at
        // once.
        setType(82);

        // Все данные об элементе сохраняются в структуре MenuEntry
        entry = new MenuEntry(
                getOffset(), mode,
                name, description,
                level, flags
        );

        // Добавляем созданный элемент
        ItemScreen.instance.getMenu().addItem(entry);
        return offset;
    }

    public final String getTitle() {
        return name;
    }
}
