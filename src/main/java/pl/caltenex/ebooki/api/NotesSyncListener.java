package pl.caltenex.ebooki.api;

import java.util.Set;

/**
 * Interfejs do informowania o zakończeniu synchronizacji notatek.
 */
public interface NotesSyncListener {

    /**
     * Poinformowanie o zakończeniu synchronizacji notatek.
     *
     * @param load ilość wczytanych notatek
     * @param deletedNotesCount ilość usuniętych notatek
     * @param changesList zbiór zmienionych stron
     */
    void onNotesSynced(int load, int deletedNotesCount, Set<Integer> changesList);
}
