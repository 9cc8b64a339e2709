<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<link rel="stylesheet" type="text/css" href="${servletURL}?op=resource&resource=finereport.css"/>
<script type="text/javascript" src="${servletURL}?op=resource&resource=finereport.js"></script>
<script type="text/javascript" src="${servletURL}?op=resource&resource=i18n.js"></script>
</head>
<body>
<div id="content-container"></div>
<script type="text/javascript">
var FR_LOADING = {
    servletURL: "${servletURL}",
    sessionID: "${sessionID}",
    rtype: "${rtype}",
    sheets: [${sheets}][0],
    param: [${param}][0],
    browserbg: [${browserbg}][0],
    fit: "${__fit__}" === "true",
    singlesheet: "${__singlesheet__}" === "true",
    reportIndex: "${reportIndex}",
    config: [${config}][0]
};
/* The content pane of every mode, which the mode's script completes with showContent(html): the
   session's pages (op=fr_page, cmd=page_content), their paging and the session's exports; the
   toolbars of the actor's configuration above or below the content, whose buttons' scripts call
   the content pane, with the page navigator; a tab for each sheet when the page shows them all. */
(function (L) {
    var container = document.getElementById('content-container');
    var pageInputs = [], pageLabels = [];
    L.url = function (query) {
        return L.servletURL + '?' + query + '&sessionID=' + encodeURIComponent(L.sessionID);
    };
    window.contentPane = {
        currentPageIndex: 0,
        reportTotalPage: 0,
        reportIndex: L.singlesheet ? (parseInt(L.reportIndex, 10) || 0) : 0,
        gotoPage: function (pn) {
            var self = this, xhr = new XMLHttpRequest();
            xhr.open('GET', L.url('op=fr_page&cmd=page_content&reportIndex=' + self.reportIndex + '&pn=' + pn));
            xhr.onload = function () {
                if (xhr.status === 200) {
                    var r = JSON.parse(xhr.responseText);
                    self.currentPageIndex = r.currentPageIndex;
                    self.reportTotalPage = r.reportTotalPage;
                    pageInputs.forEach(function (i) { i.value = self.currentPageIndex; });
                    pageLabels.forEach(function (l) { l.textContent = '/' + self.reportTotalPage; });
                    self.showContent(r.html);
                }
            };
            xhr.send();
        },
        gotoFirstPage: function () { this.gotoPage(1); },
        gotoPreviousPage: function () { if (this.currentPageIndex > 1) { this.gotoPage(this.currentPageIndex - 1); } },
        gotoNextPage: function () { if (this.currentPageIndex < this.reportTotalPage) { this.gotoPage(this.currentPageIndex + 1); } },
        gotoLastPage: function () { this.gotoPage(this.reportTotalPage); },
        exportReportToExcel: function (type) { window.location = L.url('op=export&format=excel&extype=' + type); },
        exportReportToPDF: function () { window.location = L.url('op=export&format=pdf'); },
        exportReportToWord: function () { window.location = L.url('op=export&format=word'); },
        exportReportToImage: function (type) { window.location = L.url('op=export&format=image&extype=' + type); }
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
    /* A click on a sheet's tab shows the sheet's first page. */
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
})(FR_LOADING);
${rtype_js}
</script>
</body>
</html>
