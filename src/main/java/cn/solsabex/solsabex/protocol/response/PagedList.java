package cn.solsabex.solsabex.protocol.response;

import java.util.List;

/**
 * One page of a paged call: {"objects":[...]}.
 */
public class PagedList<T> {
    private List<T> objects;

    public List<T> getObjects() {
        return objects;
    }
}
