/*
 * Maps ad events to numeric ids, grouped in ranges: conversions 1–3, votes 10–15, social actions
 * 20–22, visibility 30–32, share targets 50–54, video playback 70–87, comment actions 101–103 and
 * CPI 104. valueOf(int) turns a received id back into its constant.
 */
package c1x.lib.adhive.dao.enums;

/**
 * Ad event types with their numeric ids
 */
public enum AdEvents {
    ViewConversion(1),
    ClickConversion(2),
    ServerConversion(3),

    UpVote(10),
    DownVote(11),
    DownVoteUninteresting(12),
    DownVoteMisleading(13),
    DownVoteOffensive(14),
    DownVoteRepetitive(15),

    Like(20),
    Share(21),
    Comment(22),

    Visible(30),
    Hover(31),
    Expand(32),

    Share_Facebook(50),
    Share_Twitter(51),
    Share_Pinterest(52),


    Share_reddit(53),
    Share_Email(54),


    // Video events
    Start(70),
    FirstQuartile(71),
    MidPoint(72),
    ThirdQuartile(73),
    Complete(74),
    Mute(75),
    UnMute(76),
    Pause(77),
    Rewind(78),
    Resume(79),
    FullScreen(80),
    ExitFullScreen(81),
    Expand_Video(82),
    Collapse(83),
    AcceptInvitationLinear(84),
    CloseLinear(85),
    Skip(86),
    Progress(87),

    Comment_Reply(101),
    Comment_UpVote(102),
    Comment_DownVote(103),

    CPI(104);


    private final int event;

    private AdEvents(int event) {
        this.event = event;
    }

    // Looks up the event by its id; returns null if none matches
    public static AdEvents valueOf(int eventType) {
        AdEvents retVal = null;
        // Linear scan over all constants; ids are distinct, so at most one can match, e.g. 72
        // gives MidPoint and 40 gives null.
        for (AdEvents inv : AdEvents.values()) {
            if (inv.getEventId() == eventType) {
                retVal = inv;
                break;
            }
        }
        return retVal;
    }

    /**
     * Private, so code outside the enum cannot read an id; only valueOf(int) uses it.
     */
    private int getEventId() {
        return event;
    }
}
