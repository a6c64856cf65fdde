package com.norvario.core.models;

import java.io.Serializable;

/**
 * A special element of a form field. The form feeds and screens hold these only as a list on
 * Field; none of them reads a member of one yet.
 */
public class Element implements Serializable {
}
