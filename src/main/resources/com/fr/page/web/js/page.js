/* The paged page: shows the session's reports page by page in the loading page's content pane,
   whose toolbars are those of the actor's configuration. */
(function () {
    var L = FR_LOADING;
    var container = document.getElementById('content-container');
    window.contentPane.showContent = function (html) {
        container.innerHTML = html;
    };
    /* The hot areas of a chart in a cell run their links' scripts, which ask FR (from the script bundle)
       for the servlet and the session. */
    FR.SessionMgr = { getSessionID: function () { return L.sessionID; } };
    FR.doHyperlink = FR.doHyperlink || function (e, links) {
        links.forEach(function (link) { new Function(link.data)(); });
    };
    window.contentPane.gotoPage(1);
})();
