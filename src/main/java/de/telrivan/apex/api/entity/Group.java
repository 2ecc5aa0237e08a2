/*
 * A named Entity with options and permissions, plus one default flag.
 */
package de.telrivan.apex.api.entity;

public interface Group extends Entity {

    boolean isDefault();

}
