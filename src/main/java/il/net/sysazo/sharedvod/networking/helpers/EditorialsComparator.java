package il.net.sysazo.sharedvod.networking.helpers;

import il.velriza.tricom.networking.Pojo.Editorial;

import java.util.Comparator;

/**
 * Orders editorials by their id, as text.
 */
public class EditorialsComparator implements Comparator<Editorial> {

    @Override
    public int compare(Editorial o1, Editorial o2) {
        return o1.getId().compareTo(o2.getId());
    }
}
