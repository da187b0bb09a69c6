package com.zalnenix.www.base.common

/** The older version's name for channel.ChannelReader, which reads the manifest's channel. */
typealias ChannelUtil = channel.ChannelReader
