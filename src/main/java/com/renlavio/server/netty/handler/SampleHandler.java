/*
 * Receives String messages from a Netty pipeline, but its read, disconnect and exception callbacks
 * take no action, so exceptions stop here instead of passing down the pipeline.
 */
package com.renlavio.server.netty.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class SampleHandler extends SimpleChannelInboundHandler<String> {

	@Override
	protected void channelRead0(final ChannelHandlerContext channelHandlerContext, final String msg) throws Exception {
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
	}

}
