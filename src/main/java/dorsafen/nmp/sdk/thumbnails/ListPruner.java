package dorsafen.nmp.sdk.thumbnails;

import java.util.ArrayList;
import java.util.List;

/**
 * Thins a list down to at most a given count, keeping elements spread evenly over it.
 */
/* package */ class ListPruner<T> {

    /**
     * A list no longer than maxCount is returned as is. Otherwise element i * size / maxCount is
     * kept for each i below maxCount: 10 elements pruned to 4 keep indexes 0, 2, 5 and 7.
     */
    public List<T> prune(List<T> list, int maxCount) {
        if (list.size() <= maxCount) {
            return list;
        }
        List<T> pruned = new ArrayList<T>(maxCount);
        for (int i = 0; i < maxCount; i++) {
            pruned.add(list.get((int) ((long) i * list.size() / maxCount)));
        }
        return pruned;
    }
}
