/* The locale texts of the page by key, filled in by the server (resource "i18n.js"). */
if (window.FR == null) {window.FR = {};}
FR.i18n = ${i18n_props};
FR.i18nText = function (key) {
    var text = FR.i18n[key];
    return text == null ? key : text;
};
