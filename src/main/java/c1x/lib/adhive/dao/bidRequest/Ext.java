/*
 * Empty class with no fields; Imp holds one under its "ext" key.
 */
package c1x.lib.adhive.dao.bidRequest;

public class Ext {



}
