/*
 * Contract for supplying the parts of a Netty NIO server: accepting and worker event loops, the
 * bind address, the bootstrap and the inbound handler.
 */
package com.renlavio.server.netty.config;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.nio.NioEventLoopGroup;

import java.net.InetSocketAddress;

public interface BaseConfig {

	NioEventLoopGroup bossGroup();

	NioEventLoopGroup workerGroup();

	InetSocketAddress port();

	ServerBootstrap serverBootstrap();

	ChannelInboundHandlerAdapter handler();

}
