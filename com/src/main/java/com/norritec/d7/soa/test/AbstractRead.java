/*
 * Base for readings tied to one Channel: subclasses use getFormatter to print values with the
 * channel's decimal places and addChannelAttributes to copy the channel's metadata onto their own
 * XML element.
 */
package com.norritec.d7.soa.test;

import java.text.NumberFormat;

import oracle.xml.parser.v2.XMLElement;

public abstract class AbstractRead implements Reading {
    // Element names
    public static final String CHANNELREADING_ELEM_NAME = "ChannelReading";


    protected final Channel channel;

    public AbstractRead(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Builds a new formatter on every call with exactly channel.getDecimals() fraction digits and
     * no grouping, so with 2 decimals 1234.5 prints as 1234.50, with the separator taken from the
     * default locale.
     */
    protected NumberFormat getFormatter() {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(channel.getDecimals());
        formatter.setMaximumFractionDigits(channel.getDecimals());
        formatter.setGroupingUsed(false);
        return formatter;
    }

    protected void addChannelAttributes(XMLElement channelReadElem) {
        // With a null channel no attributes are written, and description is added only when it is
        // non-null.
        if (getChannel() != null) {
            channelReadElem.setAttribute (Channel.UOMCODE_ATTRIB_NAME, getChannel().getUomCode());
            channelReadElem.setAttribute (Channel.UOMNAME_ATTRIB_NAME, getChannel().getUomName());
            channelReadElem.setAttribute (Channel.DECIMALS_ATTRIB_NAME, Integer.toString(getChannel().getDecimals()));
            String desc = getChannel().getDescription();
            if (desc != null) {
                channelReadElem.setAttribute(Channel.DESC_ATTRIB_NAME, desc);
            }
        }
    }
}
