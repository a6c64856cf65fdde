package com.norvario.core.models.enums;

/**
 * The groups of the emergency plan's personal information.
 */
public enum InfoType {
    FAMILY, INSURANCE, MEDICAL, LOCATIONS, OUT_OF_TOWN, IMPORTANT_NUMBERS
}
