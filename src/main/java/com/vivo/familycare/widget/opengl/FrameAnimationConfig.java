/*
 * Static tables of drawable resource ids read as frame sequences, one for the phone layout and one
 * for the pad layout. In each table the numbers in the resource names rise in steps of two, and
 * the array index fixes the frame order. The references are final, but the arrays are public and
 * their elements can still be written. Any such write is seen by every user of the table, so
 * changing the frame set means editing these literals.
 */
package com.vivo.familycare.widget.opengl;

import com.vivo.familycare.widget.ResourceIds;

public class FrameAnimationConfig {

    /**
     * Thirty ids. Index i holds the name ending in 2 * (i + 1), so index 0 is phone_boy_status_1_2
     * and index 29 is phone_boy_status_1_60.
     */
    public static final int[] phoneBoyFrames;
    /**
     * Twenty-six ids. Index i holds the name ending in 2 * i + 1, zero-padded to three digits, so
     * index 0 is 001 and index 25 is 051.
     */
    public static final int[] padBoyFrames = new int[]{
            ResourceIds.drawable.pad_2_2_boy_status_99_001,
            ResourceIds.drawable.pad_2_2_boy_status_99_003,
            ResourceIds.drawable.pad_2_2_boy_status_99_005,
            ResourceIds.drawable.pad_2_2_boy_status_99_007,
            ResourceIds.drawable.pad_2_2_boy_status_99_009,
            ResourceIds.drawable.pad_2_2_boy_status_99_011,
            ResourceIds.drawable.pad_2_2_boy_status_99_013,
            ResourceIds.drawable.pad_2_2_boy_status_99_015,
            ResourceIds.drawable.pad_2_2_boy_status_99_017,
            ResourceIds.drawable.pad_2_2_boy_status_99_019,
            ResourceIds.drawable.pad_2_2_boy_status_99_021,
            ResourceIds.drawable.pad_2_2_boy_status_99_023,
            ResourceIds.drawable.pad_2_2_boy_status_99_025,
            ResourceIds.drawable.pad_2_2_boy_status_99_027,
            ResourceIds.drawable.pad_2_2_boy_status_99_029,
            ResourceIds.drawable.pad_2_2_boy_status_99_031,
            ResourceIds.drawable.pad_2_2_boy_status_99_033,
            ResourceIds.drawable.pad_2_2_boy_status_99_035,
            ResourceIds.drawable.pad_2_2_boy_status_99_037,
            ResourceIds.drawable.pad_2_2_boy_status_99_039,
            ResourceIds.drawable.pad_2_2_boy_status_99_041,
            ResourceIds.drawable.pad_2_2_boy_status_99_043,
            ResourceIds.drawable.pad_2_2_boy_status_99_045,
            ResourceIds.drawable.pad_2_2_boy_status_99_047,
            ResourceIds.drawable.pad_2_2_boy_status_99_049,
            ResourceIds.drawable.pad_2_2_boy_status_99_051
    };

    static {
        new FrameAnimationConfig();
        new FrameAnimationConfig();
        // Static initialisers run in textual order, so padBoyFrames is filled before this block
        // runs. Both arrays are complete before any other class can read either of them.
        phoneBoyFrames = new int[]{
                ResourceIds.drawable.phone_boy_status_1_2,
                ResourceIds.drawable.phone_boy_status_1_4,
                ResourceIds.drawable.phone_boy_status_1_6,
                ResourceIds.drawable.phone_boy_status_1_8,
                ResourceIds.drawable.phone_boy_status_1_10,
                ResourceIds.drawable.phone_boy_status_1_12,
                ResourceIds.drawable.phone_boy_status_1_14,
                ResourceIds.drawable.phone_boy_status_1_16,
                ResourceIds.drawable.phone_boy_status_1_18,
                ResourceIds.drawable.phone_boy_status_1_20,
                ResourceIds.drawable.phone_boy_status_1_22,
                ResourceIds.drawable.phone_boy_status_1_24,
                ResourceIds.drawable.phone_boy_status_1_26,
                ResourceIds.drawable.phone_boy_status_1_28,
                ResourceIds.drawable.phone_boy_status_1_30,
                ResourceIds.drawable.phone_boy_status_1_32,
                ResourceIds.drawable.phone_boy_status_1_34,
                ResourceIds.drawable.phone_boy_status_1_36,
                ResourceIds.drawable.phone_boy_status_1_38,
                ResourceIds.drawable.phone_boy_status_1_40,
                ResourceIds.drawable.phone_boy_status_1_42,
                ResourceIds.drawable.phone_boy_status_1_44,
                ResourceIds.drawable.phone_boy_status_1_46,
                ResourceIds.drawable.phone_boy_status_1_48,
                ResourceIds.drawable.phone_boy_status_1_50,
                ResourceIds.drawable.phone_boy_status_1_52,
                ResourceIds.drawable.phone_boy_status_1_54,
                ResourceIds.drawable.phone_boy_status_1_56,
                ResourceIds.drawable.phone_boy_status_1_58,
                ResourceIds.drawable.phone_boy_status_1_60
        };
    }
}
