package com.raltalin.lamusica.analytics20

/**
 * Names of analytics events passed to AnalyticsManager.sendEvent; LaMusicaApp sends
 * AppSessionStart at each process start. Session kinds come as Start and End pairs, alongside
 * single action and view events.
 */
enum class MixPanelEvent {
    LivestreamSessionStart,
    LivestreamSessionEnd,
    EpisodeAction,
    PodcastSessionStart,
    PodcastSessionEnd,
    PlaylistSessionStart,
    PlaylistSessionEnd,
    MomentAction,
    MomentsFeedSessionStart,
    MomentsFeedSessionEnd,
    VideoSessionStart,
    VideoSessionEnd,
    StationSessionStart,
    StationSessionEnd,
    AppSessionStart,
    AppSessionEnd,
    ChatSessionStart,
    ChatSessionEnd,
    SignUp,
    SignIn,
    NotificationCenterAction,
    ContactAction,
    SearchAction,
    GenericAction,
    ChartViewed,
    ChartAction,
    TrackAction,
}
