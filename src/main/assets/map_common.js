// Shared by map.html, map1.html and fence2.html: the offline map surface (pins, circles,
// polygon, centre and zoom) that the pages' own functions draw on.
var map = document.getElementById('map');
var COLORS = ['#2E7D32', '#1565C0', '#E53935', '#E53935'];
var M = 111320; // metres per degree of latitude
var items = []; // pins: {lat, lng, radius, img, color, index}
var shape = []; // polygon vertices: {lat, lng}
var center = null;
var fixed = null; // a view kept while the user edits, else the view fits what is drawn

function setupMapSatellite() { map.className = 'sat'; }
function setupMapRoad() { map.className = ''; }
function centerAt(lat, lng) { center = {lat: lat, lng: lng}; draw(); }

function addPin(lat, lng, radius, img, color, index) {
    items.push({lat: lat, lng: lng, radius: radius || 0, img: img, color: color, index: index});
    draw();
}

// Centre and metres per pixel that show every pin, circle and vertex.
function view() {
    var w = map.clientWidth || 320, h = map.clientHeight || 320;
    if (fixed) return {lat: fixed.lat, lng: fixed.lng, mpp: fixed.mpp, w: w, h: h};
    var pts = items.concat(shape);
    if (!pts.length) {
        var c = center || {lat: 0, lng: 0};
        return {lat: c.lat, lng: c.lng, mpp: 2, w: w, h: h};
    }
    var minLa = 90, maxLa = -90, minLo = 180, maxLo = -180, r = 0;
    for (var i = 0; i < pts.length; i++) {
        minLa = Math.min(minLa, pts[i].lat); maxLa = Math.max(maxLa, pts[i].lat);
        minLo = Math.min(minLo, pts[i].lng); maxLo = Math.max(maxLo, pts[i].lng);
        r = Math.max(r, pts[i].radius || 0);
    }
    var lat = (minLa + maxLa) / 2, lng = (minLo + maxLo) / 2;
    var k = Math.cos(lat * Math.PI / 180);
    var mpp = Math.max(((maxLo - minLo) * M * k + 2 * r) / (w * 0.8), ((maxLa - minLa) * M + 2 * r) / (h * 0.8), 0.5);
    return {lat: lat, lng: lng, mpp: mpp, w: w, h: h};
}

function toXY(v, lat, lng) {
    return {x: v.w / 2 + (lng - v.lng) * M * Math.cos(v.lat * Math.PI / 180) / v.mpp,
            y: v.h / 2 - (lat - v.lat) * M / v.mpp};
}

function toLatLng(v, x, y) {
    var lat = v.lat - (y - v.h / 2) * v.mpp / M;
    return {lat: lat, lng: v.lng + (x - v.w / 2) * v.mpp / (M * Math.cos(v.lat * Math.PI / 180))};
}

function draw() {
    var v = view();
    map.innerHTML = '';
    if (shape.length) {
        var s = [];
        for (var i = 0; i < shape.length; i++) {
            var p = toXY(v, shape[i].lat, shape[i].lng);
            s.push(p.x + ',' + p.y);
        }
        var svg = '<svg width="' + v.w + '" height="' + v.h + '">'
            + (shape.length > 2 ? '<polygon' : '<polyline') + ' points="' + s.join(' ')
            + '" fill="rgba(229,57,53,0.25)" stroke="#B71C1C" stroke-width="2"/>';
        for (var j = 0; j < s.length; j++) {
            var q = s[j].split(',');
            svg += '<circle cx="' + q[0] + '" cy="' + q[1] + '" r="5" fill="#B71C1C"/>';
        }
        map.insertAdjacentHTML('beforeend', svg + '</svg>');
    }
    for (var n = 0; n < items.length; n++) {
        var it = items[n], c = toXY(v, it.lat, it.lng);
        if (it.radius > 0) {
            var d = document.createElement('div'), rp = it.radius / v.mpp;
            d.className = 'circle';
            d.style.left = (c.x - rp) + 'px'; d.style.top = (c.y - rp) + 'px';
            d.style.width = d.style.height = (2 * rp) + 'px';
            d.style.borderColor = it.color; d.style.background = it.color + '33';
            map.appendChild(d);
        }
        var img = document.createElement('img');
        img.className = 'pin';
        img.style.left = c.x + 'px'; img.style.top = c.y + 'px';
        // A numbered pin that is missing falls back to the plain pin of its colour.
        img.onerror = function () { this.onerror = null; this.src = this.src.replace(/([gbr])\d+\.png$/, '$1.png'); };
        img.src = it.img;
        if (it.index >= 0) img.onclick = (function (i) {
            return function (e) { e.stopPropagation(); if (window.JSInterface) JSInterface.onMarkClick(i); };
        })(it.index);
        map.appendChild(img);
    }
}
window.onresize = draw;
