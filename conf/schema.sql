-- Tabelele punctului de vanzare folosite de productie, bucatarie si mesaje.
create table categories (id serial primary key, label text not null default '');
create table subcategories (id serial primary key, id_category int not null references categories, label text not null default '');
create table products (id serial primary key, id_subcategory int not null references subcategories,
    label text not null default '', sectie_label text not null default '');
create table users (id serial primary key, login text not null default '', name text not null default '');
create table locatii (id serial primary key, name text not null default '');
create table tables (id serial primary key, id_locatie int not null references locatii, name text not null default '');
create table clients (id serial primary key, name text not null default '',
    telefon1 text not null default '', telefon2 text not null default '');
create table orders (id serial primary key, id_table int not null references tables, id_user int not null references users,
    id_client int not null default 0, opendate timestamp not null default now(), detalii text not null default '',
    adresa_livrare text not null default '', protocol boolean not null default false);
create table servire (id serial primary key, servire text not null default '');
create table sales (id serial primary key, id_order int not null references orders, id_product int not null references products,
    id_servire int references servire, quantity_float double precision not null default 1,
    mod_preparare text not null default '', saledate timestamp not null default now());
create table productie (id serial primary key, free1 text not null default '', free2 text not null default '',
    id_user int not null, id_sectie int not null, id_subcategorie int not null, id_produs int not null,
    id_platou int not null default 0, id_parent int not null default 0, cantitate double precision not null default 0,
    detalii text not null default '', status int not null default 1, viewed int not null default 1,
    valoare double precision not null default 0, id_order int not null default 0, data timestamp not null default now());
create table productie_new (id serial primary key, status int not null, id_sale int not null references sales);
create table messages (id serial primary key, receiver text not null, content text not null, send_time bigint not null);
