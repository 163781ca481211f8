package com.dorvitro.messenger.mvoip.service.rtc.params;

/**
 * Plain holder for data channel settings. Nothing validates the fields, so unset ones keep Java
 * defaults (false, 0, null).
 */
public class DataChannelInit {
    // DataChannel configuration.

    //  Indicates whether messages sent on this channel are guaranteed to arrive in order
    //  at the recipient.
    public boolean ordered;
    //  The length of the time window (in milliseconds) during which transmissions and
    //  retransmissions for this channel should occur.
    public int maxRetransmitTimeMs;
    // The maximum number of times transmissions or retransmissions for this channel will
    // occur, beyond the initial attempted transmission.
    public int maxRetransmits;
    //  The name of the subprotocol for this channel.
    public String protocol;
    // If this channel was negotiated out-of-band.
    public boolean negotiated;
    //  The ID of the DataChannel.
    public int id;

}
