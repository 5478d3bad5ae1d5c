// Stands in for the RongCloud IM SDK: a group as the group-info provider returns it (the app
// returns none).
package io.rong.imlib.model;

public class Group {
}
