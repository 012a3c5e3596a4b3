// Stand-in for the analytics (vcode) SDK's single event, the member SingleUploader reads.
package event;

public class SingleEvent {
    private final String eventId;

    public SingleEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
