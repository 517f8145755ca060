/*
 * Mutable holder for one page of results and its position. Until the setters run, items is null
 * and page and totalPages are 0.
 */
package gb;

import java.util.List;

/**
 * One page of a list; page is 1-based, 0 when the service gave none.
 */
public final class PagedList<T> {
    private List<T> items;
    private int page;
    private int totalPages;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
