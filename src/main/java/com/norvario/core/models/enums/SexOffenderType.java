package com.norvario.core.models.enums;

/**
 * The feed layouts of the registered offender map, one per state format.
 */
public enum SexOffenderType {
    ALABAMA, COLORADO, FLORIDA, GEORGIA, OFFENDER_WATCH
}
