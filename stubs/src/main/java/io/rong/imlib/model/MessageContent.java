// Stand-in for the RongCloud IM SDK (not available): base type of every message body.
package io.rong.imlib.model;

public abstract class MessageContent {
}
