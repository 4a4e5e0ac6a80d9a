/*
 * Row model for SimCardAdapter with a title, a subtitle and three IdLabel entries, all set once in
 * the constructor. The adapter shows the title and uses the entries' ids as images; only first may
 * be null.
 */
package card;

public class SimCard {
    private IdLabel first;
    private String subtitle;
    private String title;
    private IdLabel second;
    private IdLabel third;

    public SimCard(IdLabel first, String title, String subtitle, IdLabel second, IdLabel third) {
        this.first = first;
        this.title = title;
        this.subtitle = subtitle;
        this.second = second;
        this.third = third;
    }

    public IdLabel getFirst() {
        return this.first;
    }

    public IdLabel getSecond() {
        return this.second;
    }

    public IdLabel getThird() {
        return this.third;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }
}
