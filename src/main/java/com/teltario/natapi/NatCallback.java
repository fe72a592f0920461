/*
 * Abstract receiver for tunnel events. The handler on_natnl_tnl_event takes no arguments, so a
 * subclass reads the event's details from the public fields set on its instance before the call:
 * IDs, status codes and text, TURN and STUN state, addresses and retry counts.
 */
package com.teltario.natapi;

public abstract class NatCallback
{
    /**
     * Static, so one value is shared by every instance, and each new instance resets it to zero.
     */
    public static int           alert = 0;
    /**
     * Holds the handler's method name as text; it matches the abstract method below, so renaming
     * one without the other would break that match.
     */
    public String               CBNAME = "on_natnl_tnl_event";
    public int                  call_id;
    public int                  event_code;
    public String               event_text;
    public int                  status_code;
    public String               status_text;
    public int                  inst_id;
    public String               app_data;
    public int                  nat_type;
    public int                  turn_last_status;
    public int                  stun_last_status;
    public String               turn_status_text;
    public String               stun_status_text;
    public String               udp_turn_state;
    public String               tcp_turn_state;
    public String               inv_state;
    public String               inv_tsx_state;
    public int                  tnl_type;
    public int                  ua_type;
    public String               CalleeAddress;
    public String               CalleeSDKVersion;
    public String               CallerSDKVersion;
    public String               user_id;
    public String               device_id;
    public String               session_id;
    public String               public_ip;
    public String               local_ip;
    public String               turn_mapped_address;
    /**
     * Always allocated with four slots, so readers can index 0 to 3 without a null check.
     */
    public int[]                upnp_port = new int[4];
    public String               mac_address;
    public int                  ice_retry_count;
    public int                  dtls_retry_count;
    public int                  udt_retry_count;
    public int                  sctp_retry_count;
    public int                  tnl_build_spent_sec;

    public NatCallback()
    {
        alert = 0;
    }

    /**
     * Subclasses put their event handling here.
     */
    public abstract void on_natnl_tnl_event();
}
