// Stand-in for the app's back end (app.example, api.example, social.example, exam-api.example,
// films.example, ads-api.example), which can't be reached here. The app's Volley queue sends each
// request as /<host>/<path>?<query> when -Dictu.server points at this server. Answers are computed
// from data.json and from what clients post (kept in memory). The ads endpoints are a plain
// stand-in of the ad service. Usage: node server.js [port]
const http = require('http');
const crypto = require('crypto');
const data = require('./data.json');
const port = Number(process.argv[2] || process.env.STUB_PORT || 8765);
const online = [], clicks = [], pendingContacts = [], notified = [];
const token = (id) => 'tk' + crypto.createHash('sha256').update('stub:' + id).digest('hex').slice(0, 24);
const userByToken = (t) => data.users.map((u) => u.user).find((u) => token(u.id) === t);
const fail = (msg) => ({ status: false, msg });
const PNG = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAQ0lEQVR42u3PIQ0AAAgAMLLRlYhoqIBlu3iAR1bPZyEgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgcLXMgrR4y0NvDgAAAABJRU5ErkJggg==', 'base64'); // a 48x48 light-blue square

function school(p, q) {
  switch (q.path) {
    case 'school-list': return { status: true, data: data.schools };
    case 'school-time': return data.times[p.from] ? { status: true, data: data.times[p.from] } : fail('Không có giờ học của trường');
    case 'login': {
      const u = data.users.find((x) => x.user.id.toLowerCase() === String(p.username).toLowerCase() || x.user.email === p.username);
      if (!u || u.password !== p.password || String(u.type) !== String(p.type || 0) || !u.user.id.startsWith(p.from)) {
        return fail('Sai tài khoản hoặc mật khẩu');
      }
      return { status: true, data: Object.assign({}, u.user, { tokenLogin: token(u.user.id) }) };
    }
    case 'student-time-table': {
      const user = userByToken(p['access-token']);
      if (!user) return fail('Phiên đăng nhập hết hạn, vui lòng đăng nhập lại');
      const t = data.timetable, semester = p.semester || t.current, rows = t.data[semester];
      if (!rows) return fail('Không có thời khóa biểu của học kỳ này');
      return { status: true, data: { semester: t.semesters, current: Object.assign({ semester }, rows) } };
    }
    case 'student-mark': {
      const user = userByToken(p['access-token']);
      if (!user) return fail('Phiên đăng nhập hết hạn, vui lòng đăng nhập lại');
      return { status: true, data: data.marks[user.id] || [] };
    }
    case 'student-exam-list': {
      const user = userByToken(p['access-token']);
      if (!user) return fail('Phiên đăng nhập hết hạn, vui lòng đăng nhập lại');
      const e = data.exams, s = Number(q.semester || 0), ss = Number(q.session || 0), ex = Number(q.examination || 0);
      const rows = e.rows.filter((r) => r.semester === s && r.session === ss && r.examination === ex);
      return { status: true, data: { semester: e.semester, sessionTest: e.sessionTest, examinationNumber: e.examinationNumber,
        current: { semester: s, sessionTest: ss, examinationNumber: ex, data: rows } } };
    }
    case 'news': {
      const news = data.news[p.from];
      return news ? { status: true, data: news } : fail('Trường chưa có thông báo');
    }
    case 'news-detail': {
      const d = data.newsDetail[q.newsid];
      return d ? { status: true, data: d } : fail('Không tìm thấy thông báo');
    }
  }
  return null;
}

function route(host, path, q, p) {
  if (path.startsWith('/img/') || path.startsWith('/files/')) return PNG;
  if (path === '/api/school/api.php') return school(p, q);
  const key = host + path;
  switch (key) {
    case 'app.example/api/social/v5/index.php/api/user/online': online.push(p.device_id); return { status: true };
    case 'app.example/api/social/version.php': return data.version;
    case 'app.example/noteold/getFirebase.php': {
      let user; try { user = JSON.parse(p.user); } catch (e) { return fail('user'); }
      return (user && data.oldNotes[user.id]) || [];
    }
    case 'app.example/api/social/v5/index.php/':
      if (q.get === 'contact') return data.contacts.filter((c) => String(c.serviceId) === String(q.service));
      break;
    case 'app.example/api/social/v5/index.php/Myapp': return data.apps;
    case 'api.example/api/social/raw/teacher_list/latest.json': return data.teachers;
    case 'api.example/api/social/v5/index.php/addcontact': {
      let info; try { info = JSON.parse(p.info); } catch (e) { return fail('info'); }
      if (p.action !== 'add' || !info.name || !info.phone) return fail('Thiếu tên hoặc số điện thoại');
      pendingContacts.push(Object.assign({ pending: true }, info));
      return { status: true, msg: 'pending', pending: pendingContacts.length };
    }
    case 'api.example/api/social/v5/index.php/api/questions': return data.questions;
    case 'api.example/api/social/service/': return data.jobs.map((j) => ({ title: j.title, link: 'http://api.example/api/social/service/jobs?cat=' + j.cat }));
    case 'api.example/api/social/service/jobs': return (data.jobs.find((j) => j.cat === q.cat) || { list: [] }).list;
    case 'films.example/api/social/v6/film/get': return data.films;
    case 'social.example/api/social/v5/index.php/api/sms/getsmsbyemail':
      return data.sms.filter((s) => s.user === p.idUser).map(({ user, ...s }) => s);
    case 'social.example/api/social/v5/index.php/api/sms/readed': {
      let read; try { read = JSON.parse(p.sms); } catch (e) { return fail('sms'); }
      for (const r of read) { const s = data.sms.find((x) => x.id === r.id); if (s) s.timeRead = r.timeRead; }
      return { status: true };
    }
    case 'social.example/api/social/v5/index.php/api/sms/notifyschool': notified.push(p.news); return { status: true };
    case 'ads-api.example/api/social/v5/index.php/api/ads/getAds': {
      let info = {}; try { info = JSON.parse(p.info); } catch (e) { /* no filter */ }
      let models = []; try { models = JSON.parse(info.model); } catch (e) { /* any model */ }
      const fits = data.ads.filter((a) => !models.length || models.includes(a.model) || models.includes(0));
      const ad = fits.find((a) => a.positions.includes(info.position)) || fits[0];
      if (!ad) return [];
      const { positions, ...shown } = ad;
      return shown;
    }
    case 'ads-api.example/api/social/v5/index.php/api/ads/clickView': clicks.push(p.info); return { status: true };
    case 'stub/state': return { online, clicks, pendingContacts, notified, sms: data.sms };
  }
  if (host === 'api.example' && path.startsWith('/jobs/')) return '<html><body><h3>Tin tuyển dụng</h3></body></html>';
  if (host === 'ads-api.example' && path.startsWith('/ads/')) return '<html><body><h3>Quảng cáo</h3></body></html>';
  return undefined;
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://stub');
  const parts = url.pathname.split('/');
  const host = parts[1];
  const path = '/' + parts.slice(2).join('/');
  const q = Object.fromEntries(url.searchParams);
  let body = '';
  req.on('data', (c) => { body += c; });
  req.on('end', () => {
    const p = Object.assign({}, q, Object.fromEntries(new URLSearchParams(body)));
    const out = route(host, path, q, p);
    if (out === undefined || out === null) { res.writeHead(404); res.end('not found'); return; }
    if (Buffer.isBuffer(out)) { res.writeHead(200, { 'Content-Type': 'image/png' }); res.end(out); return; }
    if (typeof out === 'string') { res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' }); res.end(out); return; }
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(out));
  });
}).listen(port, '127.0.0.1', () => console.log('stub back end on ' + port));
