/*
 * Holds one app-wide signaling client, created when the class loads and shared through a static
 * reference.
 */
package cn.pelderix.meetoftuhao.module.agoracall.service;

import io.agora.AgoraAPIOnlySignal;

/**
 * 声网信令客户端（登录见 AgoraCallUtil.loginSignaling）
 */
public class SignalingService {
    public static final AgoraAPIOnlySignal signal = new AgoraAPIOnlySignal();
}
