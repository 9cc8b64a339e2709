FR.ajax({
    url: FR.servletURL + "?op=chartrelate&cmd=${chartCMD}&sourceID=${sourceID}&sessionID=" + FR.SessionMgr.getSessionID() + "${paraPath}",
    ${successFunction}
});
