/* The paged page: shows the session's reports page by page (op=fr_page, cmd=page_content), with
   the toolbars of the actor's configuration (L.config.toolbars) as plain buttons. */
(function () {
    var L = FR_LOADING;
    var container = document.getElementById('content-container');
    var pageInputs = [], pageLabels = [];
    function url(query) {
        return L.servletURL + '?' + query + '&sessionID=' + encodeURIComponent(L.sessionID);
    }
    window.contentPane = {
        currentPageIndex: 0,
        reportTotalPage: 0,
        reportIndex: L.singlesheet ? (parseInt(L.reportIndex, 10) || 0) : 0,
        gotoPage: function (pn) {
            var self = this, xhr = new XMLHttpRequest();
            xhr.open('GET', url('op=fr_page&cmd=page_content&reportIndex=' + self.reportIndex + '&pn=' + pn));
            xhr.onload = function () {
                if (xhr.status === 200) {
                    var r = JSON.parse(xhr.responseText);
                    container.innerHTML = r.html;
                    self.currentPageIndex = r.currentPageIndex;
                    self.reportTotalPage = r.reportTotalPage;
                    pageInputs.forEach(function (i) { i.value = self.currentPageIndex; });
                    pageLabels.forEach(function (l) { l.textContent = '/' + self.reportTotalPage; });
                }
            };
            xhr.send();
        },
        gotoFirstPage: function () { this.gotoPage(1); },
        gotoPreviousPage: function () { if (this.currentPageIndex > 1) { this.gotoPage(this.currentPageIndex - 1); } },
        gotoNextPage: function () { if (this.currentPageIndex < this.reportTotalPage) { this.gotoPage(this.currentPageIndex + 1); } },
        gotoLastPage: function () { this.gotoPage(this.reportTotalPage); },
        exportReportToExcel: function (type) { window.location = url('op=export&format=excel&extype=' + type); },
        exportReportToPDF: function () { window.location = url('op=export&format=pdf'); },
        exportReportToWord: function () { window.location = url('op=export&format=word'); },
        exportReportToImage: function (type) { window.location = url('op=export&format=image&extype=' + type); }
    };
    /* The hot areas of a chart in a cell run their links' scripts, which ask FR for the servlet and the session. */
    window.FR = window.FR || {};
    FR.servletURL = L.servletURL;
    FR.SessionMgr = { getSessionID: function () { return L.sessionID; } };
    FR.doHyperlink = FR.doHyperlink || function (e, links) {
        links.forEach(function (link) { new Function(link.data)(); });
    };
    /* A widget's click listeners, whose actions are function texts, run on click. */
    function onClick(el, item) {
        (item.listeners || []).forEach(function (l) {
            if (l.eventName === 'click') {
                var f = eval('(' + l.action + ')');
                el.addEventListener('click', function (e) { f.call(item, e); });
            }
        });
    }
    /* One toolbar item: a button, a menu button (its items below a summary) or the page navigator. */
    function widget(item) {
        var el;
        if (item.type === 'menubutton') {
            el = document.createElement('details');
            el.style.display = 'inline-block';
            var summary = document.createElement('summary');
            summary.textContent = item.text;
            el.appendChild(summary);
            (item.menu || []).forEach(function (m) { el.appendChild(widget(m)); });
        } else if (item.type === 'composite') {
            el = document.createElement('span');
            ((item.layout && item.layout.items) || []).forEach(function (part) {
                var p = part.el || {};
                if (p.type === 'number') {
                    var input = document.createElement('input');
                    input.type = 'number';
                    input.style.width = (part.width || 50) + 'px';
                    input.addEventListener('keydown', function (e) {
                        if (e.keyCode === 13) { window.contentPane.gotoPage(parseInt(input.value, 10) || 1); }
                    });
                    pageInputs.push(input);
                    el.appendChild(input);
                } else if (p.type === 'label') {
                    var label = document.createElement('span');
                    pageLabels.push(label);
                    el.appendChild(label);
                }
            });
        } else {
            el = document.createElement('button');
            el.type = 'button';
            el.textContent = item.text;
            onClick(el, item);
        }
        el.className = 'fr-toolbar-' + item.type;
        return el;
    }
    ((L.config && L.config.toolbars) || []).forEach(function (tb) {
        var bar = document.createElement('div');
        bar.className = 'fr-toolbar';
        (tb.items || []).forEach(function (item) { bar.appendChild(widget(item)); });
        container.parentNode.insertBefore(bar, tb.position === 'bottom' ? container.nextSibling : container);
    });
    /* A tab for each sheet when the page shows them all: a click shows the sheet's first page. */
    if (!L.singlesheet && L.sheets && L.sheets.length > 1) {
        var tabs = document.createElement('div');
        tabs.className = 'fr-sheet-tabs';
        L.sheets.forEach(function (shown, i) {
            var tab = document.createElement('button');
            tab.type = 'button';
            tab.textContent = i + 1;
            tab.addEventListener('click', function () { window.contentPane.reportIndex = i; window.contentPane.gotoPage(1); });
            tabs.appendChild(tab);
        });
        container.parentNode.insertBefore(tabs, container.nextSibling);
    }
    window.contentPane.gotoPage(1);
})();
