/*
 * The fill-in page: shows the session's fill-in sheets page by page in the loading page's content
 * pane; a click on a cell with an editor opens a field, and the value typed is sent (op=fr_write,
 * cmd=cal_write_cell) and the cells recalculated from it are put back. Records are added and
 * deleted by the cells' buttons (append_w_row, delete_w_row); the toolbar's buttons check
 * (write_verify) and submit (submit_w_report) the data.
 */
(function () {
    var L = FR_LOADING;
    var container = document.getElementById('content-container');
    var message = document.createElement('span');
    var content = document.createElement('div');
    function request(query, done) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', L.url(query));
        xhr.onload = function () {
            if (xhr.status === 200) {
                done(JSON.parse(xhr.responseText));
            } else {
                message.textContent = 'Error ' + xhr.status;
            }
        };
        xhr.send();
    }
    function cellText(td, text) {
        var div = td.getElementsByTagName('div')[0];
        if (!div) {
            div = document.createElement('div');
            td.appendChild(div);
        }
        div.textContent = text;
    }
    function failures(r) {
        var texts = [];
        for (var i = 0; r.failures && i < r.failures.length; i++) {
            texts.push(r.failures[i].message);
        }
        return texts.join('; ') || r.message || '';
    }
    function edit(td) {
        var config = JSON.parse(td.getAttribute('editor'));
        var input = document.createElement('input');
        input.type = config.type === 'datetime' ? 'date' : 'text';
        var div = td.getElementsByTagName('div')[0];
        input.value = div ? div.textContent : '';
        input.style.width = (parseInt(td.getAttribute('widgetWidth'), 10) || 80) + 'px';
        if (div) {
            div.style.display = 'none';
        }
        td.appendChild(input);
        input.focus();
        var done = false;
        function finish() {
            if (done) {
                return;
            }
            done = true;
            td.removeChild(input);
            if (div) {
                div.style.display = '';
            }
            window.contentPane.writeCell(config.location, config.reportIndex, input.value);
        }
        input.onblur = finish;
        input.onkeydown = function (e) {
            if (e.keyCode === 13) {
                finish();
            }
        };
    }
    /* A button for a cell's widget, whose click runs the widget's click script on its options. */
    function widget(td, config) {
        for (var i = 0; config.listeners && i < config.listeners.length; i++) {
            if (config.listeners[i].eventName === 'click') {
                var b = document.createElement('button');
                b.textContent = config.text || (config.listeners[i].action.indexOf('append') >= 0 ? '+' : '-');
                b.onclick = (function (fn) {
                    return function (e) { fn.call({options: config}, e); };
                })(new Function('return ' + config.listeners[i].action)());
                td.appendChild(b);
            }
        }
    }
    Object.assign(window.contentPane, {
        showContent: function (html) {
            content.innerHTML = html;
            this.initCells();
        },
        initCells: function () {
            var tds = content.getElementsByTagName('td');
            for (var i = 0; i < tds.length; i++) {
                var td = tds[i];
                if (td.getAttribute('editor')) {
                    td.onclick = function () {
                        if (this.getElementsByTagName('input').length === 0) {
                            edit(this);
                        }
                    };
                } else if (td.getAttribute('widget')) {
                    widget(td, JSON.parse(td.getAttribute('widget')));
                }
            }
        },
        writeCell: function (cell, reportIndex, value) {
            // the server URL-decodes a parameter's value once more, so the value is encoded twice
            request('op=fr_write&cmd=cal_write_cell&reportIndex=' + reportIndex + '&cell=' + cell
                    + '&value=' + encodeURIComponent(encodeURIComponent(value)), function (r) {
                message.textContent = r.success ? '' : r.message;
                if (!r.success) {
                    return;
                }
                var td = document.getElementById(cell + '-' + reportIndex);
                if (td) {
                    cellText(td, value);
                }
                for (var i = 0; i < r.cells.length; i++) {
                    var other = document.getElementById(r.cells[i].cell + '-' + r.cells[i].reportIndex);
                    if (other) {
                        cellText(other, r.cells[i].value);
                    }
                }
            });
        },
        appendReportRow: function (cell, reportIndex, count) {
            var self = this;
            request('op=fr_write&cmd=append_w_row&reportIndex=' + reportIndex + '&cell=' + cell + '&count=' + (count || 1), function (r) {
                message.textContent = r.success ? '' : r.message;
                self.gotoPage(self.currentPageIndex || 1);
            });
        },
        deleteReportRow: function (cell, reportIndex) {
            var self = this;
            request('op=fr_write&cmd=delete_w_row&reportIndex=' + reportIndex + '&cell=' + cell, function (r) {
                message.textContent = r.success ? '' : r.message;
                self.gotoPage(self.currentPageIndex || 1);
            });
        },
        verifyReport: function () {
            request('op=fr_write&cmd=write_verify', function (r) {
                message.textContent = r.success ? 'Verified' : failures(r);
            });
        },
        writeReport: function () {
            request('op=fr_write&cmd=submit_w_report', function (r) {
                message.textContent = r.success ? 'Submitted' : failures(r);
            });
        }
    });
    container.appendChild(message);
    container.appendChild(content);
    window.contentPane.gotoPage(1);
})();
