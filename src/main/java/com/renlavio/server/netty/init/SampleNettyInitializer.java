/*
 * Netty channel initializer whose initChannel adds no handlers to new channels.
 */
package com.renlavio.server.netty.init;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;

public class SampleNettyInitializer extends ChannelInitializer<Channel> {

	@Override
	protected void initChannel(Channel channel) throws Exception {
	}

}
