-- Part of the stand-in for the company's SQL Server (stubs/server): the tables, views, sequences and
-- procedures that the app's SQL names, with the columns it reads and writes. Runs on H2 in
-- MODE=MSSQLServer (StandIns: RUNSCRIPT FROM 'classpath:/schema.sql', then seed.sql).
-- Ids are INT; columns the app fills from text parameters (which may be '') are VARCHAR.

-- Logins: LoginWithOtpActivity, MainActivity (version, status), RegistrationActivity (insert/update)
CREATE TABLE WEB_LOGINAPP (
  login VARCHAR(20) NOT NULL,               -- mobile number
  password VARCHAR(20) DEFAULT '1234',
  active INT DEFAULT 0,                     -- 1 = may log in
  companyname VARCHAR(100), personname VARCHAR(100), address VARCHAR(200), city VARCHAR(50),
  pin VARCHAR(10), gst VARCHAR(20), pdealername VARCHAR(100), email VARCHAR(100),
  categories VARCHAR(20) DEFAULT 'party',   -- party, agent, admin or owner
  rights VARCHAR(20) DEFAULT '1,5',         -- dashboard modules, 1..5
  status VARCHAR(20) DEFAULT 'active',
  version INT DEFAULT 1);
CREATE TABLE webotp (mobileno VARCHAR(20), otp VARCHAR(10), timedate TIMESTAMP);
CREATE TABLE webverification (mobileno VARCHAR(20), otp VARCHAR(10), timedate TIMESTAMP, verified INT);
CREATE TABLE web_sabusers (fullname INT, active INT);
CREATE TABLE ecatalogue (name VARCHAR(100), url VARCHAR(300));

-- Masters: asab3 groups (an order line of qty <= mtr is 'Pcs', else 'Finish'), asab15 qualities, asab5 designs
CREATE TABLE asab3 (pid INT PRIMARY KEY, bname VARCHAR(50), mtr DECIMAL(12,2));
CREATE TABLE asab15 (pid INT PRIMARY KEY, bname VARCHAR(100), cntl INT, rate DECIMAL(12,2), discontinued VARCHAR(1));
CREATE TABLE asab5 (pid INT PRIMARY KEY, bname VARCHAR(100), cntl INT, discontinued VARCHAR(1), incentiveid VARCHAR(10),
  Party_Qlty VARCHAR(100), Party_Design VARCHAR(100), rate DECIMAL(12,2), wip DECIMAL(12,2));
-- Stock lots of a design (All_Stock_Show_Proc, web_stock)
CREATE TABLE stock_lot (designid INT, brandid INT, imageid VARCHAR(20), mtr DECIMAL(12,2), dyeing VARCHAR(50));

CREATE VIEW web_quality AS SELECT pid qualityid, bname quality, discontinued FROM asab15;
CREATE VIEW web_asab15 AS SELECT pid, bname, cntl, rate FROM asab15;
CREATE VIEW web_asab15_SO AS SELECT pid qualityid, bname quality FROM asab15;
CREATE VIEW web_asab5 AS SELECT pid, bname, cntl FROM asab5;
CREATE VIEW web_asab5_SO AS SELECT pid designid, bname design FROM asab5;
CREATE VIEW web_asab5_DSP AS SELECT pid designid, bname design FROM asab5;
CREATE VIEW web_design1 AS
  SELECT d.pid designid, d.bname designname, d.bname design, q.bname quality, d.cntl qualityid, d.cntl,
    d.discontinued, d.incentiveid, d.Party_Qlty, d.Party_Design, d.rate,
    'http://127.0.0.1:18080/images/134' || d.pid || '.jpg' IMGURL
  FROM asab5 d JOIN asab15 q ON q.pid = d.cntl;
CREATE VIEW web_stock AS
  SELECT q.pid qualityid, q.bname Quality, d.pid designid, d.bname Design,
    COALESCE((SELECT SUM(s.mtr) FROM stock_lot s WHERE s.designid = d.pid), 0) Stock, d.wip Wip
  FROM asab5 d JOIN asab15 q ON q.pid = d.cntl;

-- Parties, brokers, transports, hasteys, cities (order entry and report pickers)
CREATE TABLE web_party1 (partyid INT PRIMARY KEY, party VARCHAR(100), brokerid INT, broker VARCHAR(100),
  transportid INT, transport VARCHAR(100), cityid INT, city VARCHAR(50));
CREATE TABLE loginparty (login INT, partyid INT);   -- login = the user's brokid_key
CREATE VIEW web_loginparty AS SELECT l.login, p.* FROM loginparty l JOIN web_party1 p ON p.partyid = l.partyid;
CREATE VIEW WEB_PARTY_DSP AS SELECT brokerid Agent, party, partyid FROM web_party1;
CREATE VIEW web_sabuser_view AS SELECT brokerid brok, party, partyid FROM web_party1;
CREATE TABLE web_trsp (trasnportid INT, trasnport VARCHAR(100));
CREATE TABLE web_hast (hastid INT, hast VARCHAR(100), grp VARCHAR(10), trasnportid INT, trasnport VARCHAR(100), delatid INT);
CREATE TABLE web_city (cityid INT, city VARCHAR(50));

-- Orders: OrdDate is yyyyMMdd text. Every line shows once under its own status and once under 'ALL'
-- (OrderStatus always filters on statusname, 'ALL' by default).
CREATE TABLE web_STATUS_SO (statusid VARCHAR(10), status VARCHAR(30));
CREATE TABLE so (Ref_Ord_No VARCHAR(20), OrdDate VARCHAR(8), partyid INT, qualityid INT, designid INT,
  unit VARCHAR(10), qty DECIMAL(12,2), dspqty DECIMAL(12,2), status VARCHAR(10), verify VARCHAR(10));
CREATE VIEW web_so AS
  SELECT o.Ref_Ord_No, o.OrdDate, o.partyid, p.party, o.qualityid, q.bname quality, o.designid, d.bname design,
    o.unit, o.qty, o.dspqty, o.qty - o.dspqty balance, s.status statusid, f.statusid statusname, o.verify
  FROM so o JOIN web_party1 p ON p.partyid = o.partyid JOIN asab15 q ON q.pid = o.qualityid
    JOIN asab5 d ON d.pid = o.designid JOIN web_STATUS_SO s ON s.statusid = o.status
    JOIN web_STATUS_SO f ON f.statusid IN (o.status, 'ALL');
CREATE VIEW WEB_REFNO_SO AS SELECT DISTINCT Ref_Ord_No REF_ORDER_NO, partyid FROM so;

-- Dispatches
CREATE TABLE dsp (challan_no VARCHAR(20), Challan_dt TIMESTAMP, Ref_Order_No VARCHAR(20), partyid INT,
  qualityid INT, designid INT, piece INT, mtr DECIMAL(12,2), transport VARCHAR(100), lrno VARCHAR(20),
  lrdt TIMESTAMP, invoice_no VARCHAR(20));
CREATE VIEW web_dsp AS
  SELECT t.*, p.party, q.bname Quality, d.bname Design
  FROM dsp t JOIN web_party1 p ON p.partyid = t.partyid JOIN asab15 q ON q.pid = t.qualityid
    JOIN asab5 d ON d.pid = t.designid;
CREATE VIEW WEB_REFNO_DSP AS SELECT DISTINCT Ref_Order_No REF_ORDER_NO, partyid FROM dsp;

-- Outstanding invoices (OutsGrid; rep_android_pdf reads them with the party's broker)
CREATE TABLE web_outs (partyid INT, INVOICE_NO VARCHAR(20), INVOICE_DATE TIMESTAMP, INVOICE_AMT DECIMAL(12,2),
  PART_AMT DECIMAL(12,2), BALANCE_AMT DECIMAL(12,2), ONACCOUNT_AMT DECIMAL(12,2), BILDAYS INT);

-- Report requests (OutsStatus): pid = SabAndroid_sequence value, qry = filter on a.party / a.brok
CREATE TABLE SabAndroid (pid VARCHAR(20), qry VARCHAR(4000), username VARCHAR(50), repmenu VARCHAR(20),
  entdt TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE SEQUENCE SabAndroid_sequence START WITH 1;

-- Orders written by StockEntry: BSAB52 headers, Bsab50 lines (all values arrive as text)
CREATE TABLE BSAB52 (SabId INT IDENTITY(1,1) PRIMARY KEY, Brok VARCHAR(20), hast VARCHAR(20), Party VARCHAR(20),
  entdt TIMESTAMP, rem VARCHAR(200), pid VARCHAR(20), type INT, comp VARCHAR(10), division VARCHAR(10),
  ycode VARCHAR(10), entno VARCHAR(20), trsp VARCHAR(20), delat VARCHAR(20), bkth VARCHAR(10), dsp VARCHAR(10),
  city VARCHAR(20), pono VARCHAR(20));
CREATE TABLE Bsab50 (prodid VARCHAR(20), dsnoid VARCHAR(20), qty VARCHAR(20), pid VARCHAR(20), type VARCHAR(10),
  comp VARCHAR(10), division VARCHAR(10), ycode VARCHAR(10), rowid VARCHAR(20), ind VARCHAR(10), sno VARCHAR(10),
  brand VARCHAR(20), unit VARCHAR(10), incentive VARCHAR(20), priority VARCHAR(10), pprodid VARCHAR(100),
  pdsnoid VARCHAR(100), gradeid VARCHAR(20), amount VARCHAR(20), rate VARCHAR(20), pcs VARCHAR(10),
  stkvalue VARCHAR(20));

-- Procedures (stubs.server.Procedures); the TDS listener turns EXEC Proc a,b / [Proc] a,b into CALL Proc(a,b)
CREATE ALIAS All_Stock_Show_Proc FOR 'stubs.server.Procedures.allStockShowProc';
CREATE ALIAS rep_android_pdf FOR 'stubs.server.Procedures.repAndroidPdf';
CREATE ALIAS sp_EntGenfinish FOR 'stubs.server.Procedures.spEntGenfinish';
CREATE ALIAS sp_EntGenpcs FOR 'stubs.server.Procedures.spEntGenpcs';
-- bsab52<yc>_sequence and Bsab50<yc>_sequence for today's financial-year code (StockEntry's yearcode)
CREATE ALIAS createYearSequences FOR 'stubs.server.Procedures.createYearSequences';
CALL createYearSequences();
